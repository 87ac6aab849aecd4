/*
 * Callback through which one component hands a list of strings to another.
 */
package com.app.saysoapp.Common;

import java.util.ArrayList;

public interface DataTransferInterface {
    public void setValues(ArrayList<String> value);
}
