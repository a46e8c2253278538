// Stand-in for the SerializedName annotation of the repackaged Gson ("myjson") that the app was built
// with: it names the JSON field that a DTO field is read from; JsonUtil honours it.
package com.google.myjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
	String value();
}
