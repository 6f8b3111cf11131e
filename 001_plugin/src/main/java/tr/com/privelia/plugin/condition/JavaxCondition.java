/*
 * Spring condition that lets a guarded bean register only when
 * JakartaMigrationSelector.shouldUseJavax accepts the running Confluence version string.
 */
package tr.com.privelia.plugin.condition;

import com.atlassian.confluence.util.GeneralUtil;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

import tr.com.privelia.plugin.info.JakartaMigrationSelector;

public class JavaxCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        try{
            return JakartaMigrationSelector.shouldUseJavax(GeneralUtil.getVersionNumber());
        }
        catch (Exception e){
            return false;
        }
    }
}
