package com.dalvatec.webframework.metadataparser.utility;

import java.util.Vector;

/**
 * Overwrites default add method of java.util.Vector so that elements took part
 * in the sorting.
 * e.g. SortedVector vector = new SortedVector();
 *      vector.add("x");
 *      vector.add("z");
 *      vector.add("y");
 *      output will be
 *      x y z
 */
public class SortedVector extends Vector {

    /**
     * Adds Object value as argument to the existing elements in sorted order.
     */
    @Override
    public synchronized boolean add(Object value) {
        // Non-String values fail the cast with a ClassCastException, so the vector only holds
        // Strings.
        this.elements();
        String newValue = (String)value;
        String element = null;
        if (this.size() == 0) {
            this.add(0, value);
        }
        else {
            // Walks from the front and inserts before the first element that sorts after newValue,
            // so equal strings land after the ones already present.
            for (int x = 0; x < this.size(); x++) {
                element = (String)this.elementAt(x);
                int len = 0;
                if (element.length() > newValue.length()) {
                    len = newValue.length();
                }
                else {
                    len = element.length();
                }
                int y;
                for (y = 0; y < len; y++) {
                    if (newValue.charAt(y) < element.charAt(y)) {
                        this.add(x, newValue);
                        return true;
                    }
                    else if (newValue.charAt(y) > element.charAt(y)) {
                        break;
                    }
                }
                // All compared chars matched, so the shorter string goes first: "ab" is placed
                // before "abc".
                if (y == len && newValue.length() < element.length()) {
                    this.add(x, newValue);
                    return true;
                }
            }
            // Nothing sorts after newValue, so it is appended at the end.
            super.add(newValue);
        }
        return true;
    }
}
