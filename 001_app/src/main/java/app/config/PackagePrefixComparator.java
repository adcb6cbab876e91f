/*
 * Orders objects by runtime class name, placing classes outside this comparator's own package
 * before those inside it, and sorting by name within each group.
 */
package app.config;

import java.util.Comparator;

final class PackagePrefixComparator implements Comparator {

    private final String packagePrefix;

    public PackagePrefixComparator() {
        // The trailing dot stops a sibling package whose name only starts with the same text from
        // counting as this package.
        packagePrefix = getClass().getPackage().getName() + ".";
    }

    public int compare(Object o1, Object o2) {
        String name1 = o1.getClass().getName();
        String name2 = o2.getClass().getName();
        if (name1.startsWith(packagePrefix)) {
            if (name2.startsWith(packagePrefix)) {
                return name1.compareTo(name2);
            } else {
                // For example, a class from this package compared with java.lang.String returns 1,
                // so String sorts first.
                return 1;
            }
        } else {
            if (name2.startsWith(packagePrefix)) {
                return -1;
            } else {
                return name1.compareTo(name2);
            }
        }
    }
}
