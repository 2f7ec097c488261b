/*
 * Presents a raw backing list as a List of OUT_T. Reads pass stored elements through toOut, while
 * writes and searches pass arguments through toIn before they reach the backing list. Mutators
 * throw UnsupportedOperationException when readOnly is set. listIterator and subList wrap the
 * backing iterator or sublist in anonymous subclasses that forward convertToOut and convertToIn to
 * this list. As a result, these views keep the same conversion and read-only mode, and writes
 * through them land in the backing list.
 */
package LorbeRo;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public abstract class ConvertingList<OUT_T, IN_T> extends ConvertingCollection<OUT_T, IN_T> implements List<OUT_T> {
    /**
     * Kept as a raw List alongside the collection superclass so that index-based operations can
     * reach the list directly.
     */
    private List backingList = null;

    public ConvertingList(List backingList, boolean isReadOnly) {
        super(backingList, isReadOnly);
        this.backingList = backingList;
    }

    public void add(int index, OUT_T element) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        backingList.add(index, toIn(element));
    }

    public boolean addAll(int index, Collection<? extends OUT_T> c) {
        throw new RuntimeException("AddAll is not yet implemented.");
    }

    public OUT_T get(int index) {
        return toOut(backingList.get(index));
    }

    /**
     * The argument is cast without a check and converted first, so equality is tested on the IN_T
     * form and not on OUT_T.
     */
    public int indexOf(Object o) {
        return backingList.indexOf(toIn((OUT_T)o));
    }

    public int lastIndexOf(Object elem) {
        return backingList.lastIndexOf(toIn((OUT_T) elem));
    }

    public ListIterator<OUT_T> listIterator(int index) {
        return new ConvertingListIterator<OUT_T, IN_T>(backingList.listIterator(index), readOnly){

            @Override
            protected OUT_T convertToOut(IN_T in) {
                return ConvertingList.this.convertToOut(in);
            }

            @Override
            protected IN_T convertToIn(OUT_T out) {
                return ConvertingList.this.convertToIn(out);
            }
        };
    }

    public ListIterator<OUT_T> listIterator() {
        return listIterator(0);
    }

    /**
     * The removed backing element is converted before it is returned, so callers see it as OUT_T.
     */
    public OUT_T remove(int index) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        return toOut(backingList.remove(index));
    }

    public OUT_T set(int index, OUT_T element) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        return toOut(backingList.set(index, toIn(element)));
    }

    /**
     * Index changes made through this view act on the same backing list, since only conversion is
     * layered on top.
     */
    public List<OUT_T> subList(int fromIndex, int toIndex) {
        return new ConvertingList<OUT_T, IN_T>(backingList.subList(fromIndex, toIndex), readOnly) {

            @Override
            protected OUT_T convertToOut(IN_T in) {
                return ConvertingList.this.convertToOut(in);
            }

            @Override
            protected IN_T convertToIn(OUT_T out) {
                return ConvertingList.this.convertToIn(out);
            }

        };
    }
}
