package uk.calnotra.android.airtraffic.hacks;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code that is knowingly a hack, with the reason for it.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface Hack {
	/** Why the hack is there. */
	String reason();
}
