// Stands in for Confluence's TimeZoneManager so the app can run here.
package com.atlassian.sal.api.timezone;

import java.util.TimeZone;

public interface TimeZoneManager {

    TimeZone getUserTimeZone();
}
