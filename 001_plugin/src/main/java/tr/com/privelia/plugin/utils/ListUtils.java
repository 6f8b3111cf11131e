package tr.com.privelia.plugin.utils;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * List helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Splits the list into consecutive parts of the given size, in order; the last part may be
     * shorter. An empty list gives no parts; a size below 1 is refused.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        return Lists.partition(list, size);
    }
}
