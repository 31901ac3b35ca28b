package galnofen.android.core.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin class. A preload plugin is created and initialised when the SDK boots, the
 * others when first asked for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
	/**
	 * Read through reflection in PluginManager.boot, which needs the RUNTIME retention above.
	 */
	boolean preload() default false;

	String version();
}
