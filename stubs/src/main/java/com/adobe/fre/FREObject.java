// Stand-in for the AIR runtime's FREObject (com.adobe.fre), written for this project from its
// callers. Not the real runtime: here it is a plain holder of one Java value (String, Integer,
// Boolean or null) that the host builds with newObject to pass arguments in, and reads back.
package com.adobe.fre;

public class FREObject {

    private final Object value;

    protected FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(Integer.valueOf(value));
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(Boolean.valueOf(value));
    }

    /** The string held; null when the object holds null. */
    public String getAsString() throws FRETypeMismatchException, FREWrongThreadException {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        throw new FRETypeMismatchException("Not a String: " + value);
    }

    public int getAsInt() throws FRETypeMismatchException, FREWrongThreadException {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        throw new FRETypeMismatchException("Not an int: " + value);
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREWrongThreadException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new FRETypeMismatchException("Not a Boolean: " + value);
    }

    @Override
    public String toString() {
        return "FREObject(" + value + ")";
    }
}
