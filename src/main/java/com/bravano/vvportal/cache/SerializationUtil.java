/*
 * Deep-copies a Serializable object by writing it through Java serialization into a byte array and
 * reading it back.
 */
package com.bravano.vvportal.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtil {

    /**
     * Everything reachable from t must be serializable; on any failure the stack trace is printed
     * and null is returned, so callers must null-check.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepCopy(T t) {
        T copyObject = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(t);
            oos.close();

            ByteArrayInputStream bis = new ByteArrayInputStream(bao.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            copyObject = (T) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyObject;
    }
}
