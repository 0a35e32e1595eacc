/*
 * Builds a comparator for str_county that tries each given sort key in order and returns the first
 * non-zero result, or 0 when all keys tie. ID_NAME is the only key.
 */
package com.fenritix.ringtones.wallpapers.function;

import com.fenritix.ringtones.wallpapers.classes.str_county;

import java.util.Comparator;

public class SortCountries {
    public static Comparator<str_county> getComparator(SortParameter... sortParameters) {
        return new TableComparator(sortParameters);
    }

    private static class TableComparator implements Comparator<str_county> {
        private SortParameter[] parameters;

        private TableComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        public int compare(str_county o1, str_county o2) {
            for (SortParameter parameter : parameters) {
                switch (parameter) {
                    case ID_NAME:
                        // String.compareTo is case-sensitive and compares UTF-16 units, so
                        // "Brazil" sorts before "austria" because 'B' (66) is below 'a' (97).
                        int compareTo = o1.getName().compareTo(o2.getName());
                        if (compareTo != 0) {
                            return compareTo;
                        }
                        break;
                }
            }

            // With no parameters, or when all keys are equal, the two counties compare as equal.
            return 0;
        }
    }

    public static enum SortParameter {
        ID_NAME
    }
}
