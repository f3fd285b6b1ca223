/*
 * Returns a new random UUID in its standard hyphenated text form on each call.
 */
package com.ixtavan.lib.speech;

import java.util.UUID;

public class IdGenerator {
    public static String generateId(){
        return UUID.randomUUID().toString();
    }
}
