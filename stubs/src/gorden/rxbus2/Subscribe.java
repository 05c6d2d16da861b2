/*
 * Stand-in for the third-party event bus library "gorden.rxbus2" (not served by any package
 * registry), written from this app's callers: marks a method of a registered object that receives
 * the objects sent with RxBus.send under its code.
 */
package gorden.rxbus2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int code();

    ThreadMode threadMode();
}
