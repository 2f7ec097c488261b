/*
 * Presents a backing collection as elements of another type without copying. Size and iteration
 * read the backing collection directly, and each element passes through toOut as the iterator
 * hands it out. Added elements pass through toIn first. Inherited lookups such as contains compare
 * against the converted elements.
 */
package LorbeRo;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Collection view over a backing collection whose elements are converted with convertToOut and
 * convertToIn. readOnly blocks add and remove.
 */
public abstract class ConvertingCollection<OUT_T, IN_T> extends AbstractCollection<OUT_T> {
    private Collection backing;
    protected boolean readOnly;

    public ConvertingCollection(Collection backing, boolean readOnly) {
        this.backing = backing;
        this.readOnly = readOnly;
    }

    protected abstract OUT_T convertToOut(IN_T in);

    protected abstract IN_T convertToIn(OUT_T out);

    protected OUT_T toOut(Object in) {
        return convertToOut((IN_T) in);
    }

    protected IN_T toIn(OUT_T out) {
        return convertToIn(out);
    }

    public int size() {
        return backing.size();
    }

    public Iterator<OUT_T> iterator() {
        final Iterator it = backing.iterator();
        return new Iterator<OUT_T>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public OUT_T next() {
                return toOut(it.next());
            }

            // AbstractCollection's remove, removeAll, retainAll and clear all delete through this
            // iterator method, so this readOnly check guards them too.
            public void remove() {
                if (readOnly) {
                    throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
                }
                it.remove();
            }
        };
    }

    /**
     * AbstractCollection.add throws unless overridden; addAll calls this add for each element, so
     * the readOnly check covers it as well.
     */
    public boolean add(OUT_T element) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        return backing.add(toIn(element));
    }
}
