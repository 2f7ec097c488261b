/*
 * Wraps a list iterator so callers see converted elements. Reads pass the backing element through
 * convertToOut, and writes pass the value through convertToIn first. Cursor position and indexes
 * are the backing iterator's own. Every write calls checkWritable before touching the backing
 * iterator.
 */
package LorbeRo;

import java.util.ListIterator;

/**
 * ListIterator over a backing iterator whose elements are converted with convertToOut and
 * convertToIn. readOnly blocks add, remove and set.
 */
public abstract class ConvertingListIterator<OUT_T, IN_T> implements ListIterator<OUT_T> {
    private ListIterator backing;
    private boolean readOnly;

    public ConvertingListIterator(ListIterator backing, boolean readOnly) {
        this.backing = backing;
        this.readOnly = readOnly;
    }

    protected abstract OUT_T convertToOut(IN_T in);

    protected abstract IN_T convertToIn(OUT_T out);

    private void checkWritable() {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
    }

    public boolean hasNext() {
        return backing.hasNext();
    }

    public OUT_T next() {
        return convertToOut((IN_T) backing.next());
    }

    public boolean hasPrevious() {
        return backing.hasPrevious();
    }

    public OUT_T previous() {
        return convertToOut((IN_T) backing.previous());
    }

    public int nextIndex() {
        return backing.nextIndex();
    }

    public int previousIndex() {
        return backing.previousIndex();
    }

    /**
     * The read-only check runs before the backing call, so a blocked remove leaves the backing
     * list and its cursor unchanged.
     */
    public void remove() {
        checkWritable();
        backing.remove();
    }

    public void set(OUT_T o) {
        checkWritable();
        backing.set(convertToIn(o));
    }

    public void add(OUT_T o) {
        checkWritable();
        backing.add(convertToIn(o));
    }
}
