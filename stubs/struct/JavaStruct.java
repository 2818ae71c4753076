// Stand-in for the JavaStruct library (not served by a registry): packs and unpacks the
// @StructField fields of a @StructClass, in their order, big-endian. A byte[] is written whole and
// read at its allocated length; input that runs short throws StructException.
package struct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class JavaStruct {

    public static byte[] pack(Object o) throws StructException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Field f : fields(o)) {
                Class<?> t = f.getType();
                if (t == byte.class) {
                    out.writeByte(f.getByte(o));
                } else if (t == short.class) {
                    out.writeShort(f.getShort(o));
                } else if (t == int.class) {
                    out.writeInt(f.getInt(o));
                } else if (t == byte[].class) {
                    out.write((byte[]) f.get(o));
                } else {
                    // This stub handles only byte, short, int and byte[] fields; any other type,
                    // including ones the JavaStruct library packs such as long, float, char or a
                    // nested @StructClass, throws StructException here.
                    throw new StructException("unsupported field " + f.getName());
                }
            }
        } catch (IOException | IllegalAccessException | NullPointerException e) {
            throw new StructException(e);
        }
        return bytes.toByteArray();
    }

    public static void unpack(Object o, byte[] data) throws StructException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            for (Field f : fields(o)) {
                Class<?> t = f.getType();
                if (t == byte.class) {
                    f.setByte(o, in.readByte());
                } else if (t == short.class) {
                    f.setShort(o, in.readShort());
                } else if (t == int.class) {
                    f.setInt(o, in.readInt());
                } else if (t == byte[].class) {
                    in.readFully((byte[]) f.get(o));
                } else {
                    throw new StructException("unsupported field " + f.getName());
                }
            }
        } catch (IOException | IllegalAccessException | NullPointerException e) {
            throw new StructException(e);
        }
    }

    private static List<Field> fields(Object o) throws StructException {
        if (o == null || !o.getClass().isAnnotationPresent(StructClass.class)) {
            throw new StructException("not a @StructClass: " + o);
        }
        List<Field> list = new ArrayList<>();
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (f.isAnnotationPresent(StructField.class) && !Modifier.isStatic(m) && !Modifier.isTransient(m)) {
                    // Private fields are opened by reflection here, so they pack without
                    // accessors, whereas the library wants private struct fields to have getters
                    // and setters.
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        list.sort(Comparator.comparingInt(f -> f.getAnnotation(StructField.class).order()));
        return list;
    }
}
