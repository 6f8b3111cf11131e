// Stands in for Confluence's AccessModeService so the app can run here.
package com.atlassian.confluence.api.service.accessmode;

import com.atlassian.confluence.api.model.accessmode.AccessMode;

public interface AccessModeService {

    AccessMode getAccessMode();
}
