/*
 * Gson TypeToken subclass that keeps the generic type ArrayList<String> available at runtime.
 */
package com.telnetia.app.db;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ListConverter$1 extends TypeToken<ArrayList<String>> {
}
