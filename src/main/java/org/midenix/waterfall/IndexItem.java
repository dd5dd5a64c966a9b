/*
 * Pairs an item object with its position in the wrapped adapter.
 */
package org.midenix.waterfall;

public class IndexItem {
    Object object;
    int index;
}
