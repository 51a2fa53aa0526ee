/*
 * Stand-in for com.google.firebase.database.Exclude: a field, getter or setter marked with it is
 * left out when the database stand-in writes an object and when it reads one back.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
