/*
 * Describes the shape of a serializable type: its serial name, kind, nullability, inline flag and
 * annotations. It also gives its elements by index, each with a name, an optional flag,
 * annotations and a nested descriptor.
 */
package serialization;

import collections.CollectionUtils;

import java.util.List;

public interface SerialDescriptor {
    boolean isInline();

    List getAnnotations();

    boolean isElementOptional(int index);

    int getElementIndex(String name);

    String getSerialName();

    boolean isNullable();

    int getElementsCount();

    List getElementAnnotations(int index);

    String getElementName(int index);

    SerialDescriptor getElementDescriptor(int index);

    SerialKind getKind();

    // Default implementations of the interface's optional members
    abstract class SerialDescriptorDefaults {
        /**
         * Each default ignores its descriptor argument; annotations come back as
         * CollectionUtils.emptyList().
         */
        public static List defaultAnnotations(SerialDescriptor descriptor) {
            return CollectionUtils.emptyList();
        }

        public static boolean defaultIsNullable(SerialDescriptor descriptor) {
            return false;
        }

        public static boolean defaultIsInline(SerialDescriptor descriptor) {
            return false;
        }
    }
}
