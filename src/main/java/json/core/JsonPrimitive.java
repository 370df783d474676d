/*
 * Holds one JSON scalar and converts it on demand. The constructors accept only a non-null
 * boolean, number or string. Strings become numbers through LazilyParsedNumber, and numbers and
 * booleans become strings through toString, so each accessor works across kinds where parsing
 * succeeds. equals compares integral number types by long value and other numbers by double value,
 * so Integer 5 equals Long 5 and Integer 1 equals Double 1.0.
 */
package json.core;

import java.math.BigInteger;

import internal.LazilyParsedNumber;
import internal.Preconditions;

public final class JsonPrimitive extends JsonElement {
    private final Object value;

    public JsonPrimitive(Boolean bool) {
        this.value = Preconditions.checkNotNull(bool);
    }

    public JsonPrimitive(Number number) {
        this.value = Preconditions.checkNotNull(number);
    }

    public JsonPrimitive(String string) {
        this.value = Preconditions.checkNotNull(string);
    }

    /**
     * Only BigInteger, Long, Integer, Short and Byte count as integral. A numeric string is not,
     * because its stored value is a String.
     */
    private static boolean isIntegral(JsonPrimitive jsonPrimitive) {
        Object obj = jsonPrimitive.value;
        if (obj instanceof Number) {
            Number number = (Number) obj;
            if ((number instanceof BigInteger) || (number instanceof Long) || (number instanceof Integer) || (number instanceof Short) || (number instanceof Byte)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || JsonPrimitive.class != obj.getClass()) {
            return false;
        }
        JsonPrimitive jsonPrimitive = (JsonPrimitive) obj;
        if (this.value == null) {
            return jsonPrimitive.value == null;
        }
        // Integral on both sides: compared as longs, so Integer 5 and Long 5 are equal.
        if (isIntegral(this) && isIntegral(jsonPrimitive)) {
            return numberValue().longValue() == jsonPrimitive.numberValue().longValue();
        } else {
            Object obj2 = this.value;
            // If either side is not a Number, plain equals is used, so the string "5" does not
            // equal Integer 5.
            if (!(obj2 instanceof Number) || !(jsonPrimitive.value instanceof Number)) {
                return obj2.equals(jsonPrimitive.value);
            }
            double doubleValue = numberValue().doubleValue();
            double doubleValue2 = jsonPrimitive.numberValue().doubleValue();
            // The NaN check makes two NaN values equal, which == alone would not.
            return doubleValue == doubleValue2 || (Double.isNaN(doubleValue) && Double.isNaN(doubleValue2));
        }
    }

    @Override
    public int hashCode() {
        long doubleToLongBits;
        if (this.value == null) {
            return 31;
        }
        if (isIntegral(this)) {
            doubleToLongBits = numberValue().longValue();
        } else {
            Object obj = this.value;
            if (!(obj instanceof Number)) {
                return obj.hashCode();
            }
            doubleToLongBits = Double.doubleToLongBits(numberValue().doubleValue());
        }
        // Folds the 64-bit value into an int by XOR-ing its high and low halves.
        return (int) ((doubleToLongBits >>> 32) ^ doubleToLongBits);
    }

    public boolean boolValue() {
        if (isBoolean()) {
            return ((Boolean) this.value).booleanValue();
        }
        // A non-boolean value is parsed from its string form. Boolean.parseBoolean ignores case
        // and returns false for anything but "true", so the number 1 gives false.
        return Boolean.parseBoolean(stringValue());
    }

    public double doubleValue2() {
        // A non-number value is parsed from its string. A boolean gives "true" or "false", which
        // parseDouble rejects with NumberFormatException; intValue2 and longValue2 behave the same
        // way.
        return isNumber() ? numberValue().doubleValue() : Double.parseDouble(stringValue());
    }

    public int intValue2() {
        return isNumber() ? numberValue().intValue() : Integer.parseInt(stringValue());
    }

    public long longValue2() {
        return isNumber() ? numberValue().longValue() : Long.parseLong(stringValue());
    }

    public Number numberValue() {
        Object obj = this.value;
        // A String value is wrapped in LazilyParsedNumber, which parses when asked. A Boolean
        // value fails this cast with ClassCastException.
        return obj instanceof String ? new LazilyParsedNumber((String) obj) : (Number) obj;
    }

    public String stringValue() {
        if (isNumber()) {
            return numberValue().toString();
        }
        return isBoolean() ? ((Boolean) this.value).toString() : (String) this.value;
    }

    public boolean isBoolean() {
        return this.value instanceof Boolean;
    }

    public boolean isNumber() {
        return this.value instanceof Number;
    }

    public boolean isString() {
        return this.value instanceof String;
    }
}
