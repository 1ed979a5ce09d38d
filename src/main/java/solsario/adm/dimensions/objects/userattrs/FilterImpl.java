package solsario.adm.dimensions.objects.userattrs;

import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.collections.FilterOrder;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.framework.Attr;

/**
 * This class provides a basic implementation of an object store Filter.
 */
public class FilterImpl implements Filter {

    /**
     * Constant value used in flags on member methods that specifies the loading of subobjects with ascending sort order.
     */
    public static final int FILTER_ASCENDING = 0x0001;

    /**
     * Constant value used in flags on member methods that specifies the loading of subobjects with descending sort order.
     */
    public static final int FILTER_DESCENDING = 0x0002;

    /**
     * Constant value used in flags on member methods that specifies the loading of subobjects will ignore case restrictions
     * in value
     */
    public static final int FILTER_IGNORE_CASE = 0x0004;

    /**
     * Constant value used in flags on member methods for a "less than" value comparison.
     */
    public static final int FILTER_VALUE_LESS = 0x0010;

    /**
     * Constant value used in flags on member methods for a "greater than" value comparison.
     */
    public static final int FILTER_VALUE_GREATER = 0x0020;

    /**
     * Constant value used in flags on member methods for a negated value comparison.
     */
    public static final int FILTER_VALUE_NOT = 0x0040;

    /**
     * A Hashtable containing order criteria.
     */
    private Hashtable m_orderBy;

    /**
     * A Vector containing ordered FilterOrder objects.
     */
    private List m_orders;

    /**
     * The attribute names.
     */
    private Vector m_attrs;

    /**
     * The attribute values.
     */
    private Vector m_values;

    /**
     * The modifier flags.
     */
    private Vector m_flags;

    /**
     * Whether criteria for user defined attributes have been added.
     */
    private boolean m_hasUserAttrs;

    private transient Type m_type;

    /**
     * Creates a new FilterImpl with no search criteria set.
     */
    public FilterImpl() {
        // The three criteria vectors are parallel: index i of m_attrs, m_values and m_flags
        // together forms one criterion, so every add and remove must touch all three at the same
        // index. m_orderBy mirrors m_orders, with one entry per attribute name.
        m_orderBy = new Hashtable();
        m_orders = new Vector();
        m_attrs = new Vector();
        m_flags = new Vector();
        m_values = new Vector();
        m_hasUserAttrs = false;
    }

    /**
     * Creates a new FilterImpl, initialized with crit.
     *
     * @param crit
     *            the filter criterion to initialise the filter with
     */
    public FilterImpl(FilterCriterion crit) {
        this();
        // criteria().add returns false instead of throwing when crit is null, so a null criterion
        // leaves the filter empty.
        criteria().add(crit);
    }

    /**
     * Creates a new FilterImpl, initialized with ord.
     *
     * @param ord
     *            the filter order to initialise the filter with
     */
    public FilterImpl(FilterOrder ord) {
        this();
        // orders().add appends through OrdColl.add(size(), ord); a null ord fails with
        // UnsupportedOperationException.
        orders().add(ord);
    }

    /**
     * Gets the Map of orders.
     *
     * @return the Map of orders.
     */
    public Map getOrderBy() {
        return this.m_orderBy;
    }

    /**
     * Gets the List of attribute definitions.
     *
     * @return the List of attribute definitions.
     */
    public List getAttrs() {
        // Returns the live vector, not a copy; changing it directly can break the parallel-index
        // rule shared with m_values and m_flags.
        return this.m_attrs;
    }

    /**
     * Gets the List of attribute values.
     *
     * @return the List of attribute values.
     */
    public List getValues() {
        return this.m_values;
    }

    /**
     * Gets the List of flags.
     *
     * @return the List of flags.
     */
    public List getFlags() {
        return this.m_flags;
    }

    /**
     * Gets filter criteria value based on attribute in filter.
     *
     * @param attrName
     *            name of the attribute in filter
     * @return criteria value
     */
    public Object get(String attrName) {
        Iterator it = this.m_attrs.iterator();
        Iterator itVal = this.m_values.iterator();

        // Walking both iterators together keeps each name paired with the value at the same index;
        // the loop stops at the shorter list.
        while (it.hasNext() && itVal.hasNext()) {
            String s = (String)it.next();
            Object val = itVal.next();

            // The first criterion with a matching name wins. Null is returned both when the name
            // is absent and when its stored value is null.
            if (s != null && s.equals(attrName)) {
                return val;
            }
        }

        return null;
    }

    /**
     * Checks if the filter has criteria against attribute.
     *
     * @param attrName
     *            name of the attribute in filter
     * @return <code>true</code> if filter has this attribute, <code>false</code> otherwise
     */
    public boolean hasAttr(String attrName) {
        Iterator it = this.m_attrs.iterator();

        while (it.hasNext()) {
            String s = (String)it.next();

            // A null attrName never matches, so hasAttr(null) is always false.
            if (s != null && s.equals(attrName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds an order criterion.
     *
     * @param attrName
     *            attribute to order on
     * @param flags
     *            bitwise modifier flags for order criterion
     */
    public void addOrderBy(String attrName, int flags) {
        orders().add(new FilterOrder(attrName, flags));
    }

    /**
     * Adds a criterion.
     *
     * @param key
     *            attribute to look for
     * @param value
     *            value against which to match
     */
    public void add(String key, Object value) {
        // The fixed flags value 8 sets none of the FILTER_ bits declared above.
        add(key, value, 8);
    }

    /**
     * Adds a criterion.
     *
     * @param key
     *            attribute to look for
     * @param value
     *            value against which to match
     * @param flags
     *            bitwise modifier flags for filter criterion
     */
    public void add(String key, Object value, int flags) {
        // Attr is tested before the key, so for Attr values the key is ignored and the name comes
        // from the attribute definition.
        if (value instanceof Attr) {
            addAttr((Attr)value, flags);
        } else if (key == null || key.length() == 0) {
            throw new IllegalArgumentException();
        } else {
            this.m_attrs.add(key);
            // A Class value is stored as its class name, so String.class is stored as
            // "java.lang.String".
            if (value instanceof Class) {
                this.m_values.add(((Class)value).getName());
            } else {
                this.m_values.add(value);
            }
            // Flags are appended last, so on success all three vectors grow by one together.
            this.m_flags.add(new Integer(flags));
        }
    }

    /**
     * Adds a criterion for a user defined attribute
     *
     * @param attr
     *            the attribute value
     * @param flags
     *            bitwise modifier flags for filter criterion
     */
    public void addAttr(Attr attr, int flags) {
        if (attr == null || attr.getAttrDef() == null) {
            throw new IllegalArgumentException();
        } else {
            this.m_attrs.add(attr.getAttrDef().getName());
            this.m_values.add(attr);
            this.m_flags.add(new Integer(flags));
            // Only this path sets m_hasUserAttrs; add() reaches it for any Attr value.
            this.m_hasUserAttrs = true;
        }
    }

    /**
     * Adds a criterion for an AdmObject.
     * <p>
     * For instance, a filtered collection of Labels can be returned that apply only to a
     * specified Product or ProjectObject.
     *
     * @param obj
     *            the Product or ProjectObject
     * @param flags
     *            bitwise modifier flags for filter criterion
     */
    public void addRel(AdmObject obj, int flags) {
        if (obj == null) {
            throw new IllegalArgumentException();
        } else {
            // Bit 0x200 is ORed onto the caller's flags, so callers need not set it. The key is
            // the object's runtime class name and the value is the object itself.
            flags |= 0x200;
            add(obj.getClass().getName(), obj, flags);
        }
    }

    /**
     * Adds a criterion for an AdmObject.
     * <p>
     * For instance, a filtered collection of Labels can be returned that apply only to a
     * specified Product or ProjectObject.
     *
     * @param cls
     *            class of the AdmObject
     * @param spec
     *            the object specification
     * @param flags
     *            bitwise modifier flags for filter criterion
     */
    public void addRel(Class cls, String spec, int flags) {
        if (cls == null || spec == null) {
            throw new IllegalArgumentException();
        } else {
            // Sets the same bit as the AdmObject form, but the stored value is the spec string,
            // not an object.
            flags |= 0x200;
            add(cls.getName(), spec, flags);
        }
    }

    /**
     * Check if A Type class object is induced correctly
     *
     * @param val
     *            The data type
     */
    private static boolean isDefiniteType(Object val) {
        if (val == null || !(val instanceof Type)) {
            return false;
        }

        Type type = (Type)val;

        try {
            return (type.getAttrValue("-AdmAttrNames.product_name") != null)
                    && (type.getAttrValue("-AdmAttrNames.id") != null) &&
                    (type.getAttrValue("-AdmAttrNames.parent_class") != null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears this filter, removing all filter and order criteria.
     */
    public void clear() {
        this.m_orderBy.clear();
        this.m_orders.clear();
        this.m_attrs.clear();
        this.m_flags.clear();
        this.m_values.clear();
        this.m_hasUserAttrs = false;
    }

    /**
     * Returns a Collection view of the filter criteria contained in this Filter object.
     * <p>
     * The Collection is backed by the Filter, so changes to the Filter are reflected in the Collection, and vice-versa. If
     * the Filter is modified while an iteration over the Collection is in progress (except through the iterator's own
     * remove operation), the results of the iteration are undefined.
     * <p>
     * The Collection supports element removal, which removes the corresponding mapping from the Filter, via the Iterator's
     * remove operation.
     *
     * @return a collection view of the filter criteria contained in this Filter object
     */
    public Collection criteria() {
        // Each call returns a new view over this filter's fields; nothing is cached.
        return new CritColl(this);
    }

    /**
     * Returns a List view of the filter orders contained in this Filter object.
     * <p>
     * The List is backed by the Filter, so changes to the Filter are reflected in the List, and vice-versa. If the Filter
     * is modified while an iteration over the List is in progress (except through the Iterator's own remove operation), the
     * results of the iteration are undefined.
     * <p>
     * The List supports element removal, which removes the corresponding mapping from the Filter, via the Iterator's remove
     * operation.
     *
     * @return a list view of the filter orders contained in this Filter object
     */
    public Collection orders() {
        return new OrdColl(this);
    }

    /**
     * Returns a "shallow copy" of this Filter object. This includes copies of the ordering and attribute filtering
     * arrays.
     *
     * @return a "shallow copy" of this Filter object
     *
     */
    public Object clone() {
        FilterImpl ret = new FilterImpl();

        // Vector and Hashtable clone copy only the containers. Criteria values and FilterOrder
        // elements stay shared, while adds and removes on either filter do not affect the other.
        ret.m_orderBy = (Hashtable)((Hashtable)this.getOrderBy()).clone();
        ret.m_orders = (List)((Vector)this.m_orders).clone();
        ret.m_attrs = (Vector)((Vector)this.getAttrs()).clone();
        ret.m_flags = (Vector)((Vector)this.getFlags()).clone();
        ret.m_values = (Vector)((Vector)this.getValues()).clone();

        return ret;
    }

    /**
     * Returns <code>true</code> if <code>this</code> filter and the given filter have the same attributes, values and
     * order specifiers.
     *
     * @return <code>true</code> if the given filter is equivalent to this filter, <code>false</code> otherwise
     */
    public boolean equals(Object o) {
        if (!(o instanceof FilterImpl)) {
            return false;
        }

        FilterImpl f = (FilterImpl)o;

        // Orders are compared through m_orderBy. Two filters with the same name and flags pairs,
        // in a different sequence in m_orders, therefore compare equal.
        if (!this.cmp(f.getOrderBy(), this.getOrderBy())) {
            return false;
        }

        if (!this.cmp(f.getAttrs(), this.getAttrs())) {
            return false;
        }

        if (!this.cmp(f.getFlags(), this.getFlags())) {
            return false;
        }

        if (!this.cmp(f.getValues(), this.getValues())) {
            return false;
        }

        return true;
    }

    private boolean cmp(Object o1, Object o2) {
        // Null-safe equality: two nulls are equal, one null is not.
        return (o1 != null && o2 != null) ? o1.equals(o2) : o1 == o2;
    }

    /**
     * This is a simpified implementation of AbstractCollection which allows add, remove and clear operations on the
     * collection while backing collection contents with fields in the Filter. It is somewhat dependent upon the internal
     * representation of FilterImpl fields.
     */
    private static class CritColl extends AbstractCollection {
        private final FilterImpl filter;

        private CritColl(FilterImpl filter) {
            this.filter = filter;
        }

        public Iterator iterator() {
            return filter.new CritItr();
        }

        public int size() {
            // Size comes from m_attrs alone, which relies on the three vectors having equal
            // length.
            return filter.m_attrs.size();
        }

        public boolean add(Object o) {
            // Anything that is not a FilterCriterion is rejected with false rather than an
            // exception.
            if (o == null || !(o instanceof FilterCriterion)) {
                return false;
            }

            FilterCriterion crit = (FilterCriterion)o;

            // Routing through FilterImpl.add keeps the empty-key check and the Attr and Class
            // handling in one place.
            filter.add(crit.getAttrName(), crit.getValue(), crit.getFlags());

            return true;
        }

        public void clear() {
            filter.m_attrs.clear();
            filter.m_values.clear();
            filter.m_flags.clear();
        }
    }

    private class CritItr implements Iterator {
        int cursor = 0;
        int lastRet = -1;

        public boolean hasNext() {
            return cursor != m_attrs.size();
        }

        public Object next() {
            try {
                // All three values are read before cursor moves, so an index past the end leaves
                // the iterator unchanged and surfaces as NoSuchElementException.
                String nextAttr = (String)m_attrs.get(cursor);
                Object nextValue = m_values.get(cursor);
                int nextFlags = ((Integer)m_flags.get(cursor)).intValue();

                checkForComodification();
                lastRet = cursor++;
                return new FilterCriterion(nextAttr, nextValue, nextFlags);
            } catch (IndexOutOfBoundsException e) {
                checkForComodification();
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            if (lastRet == -1) {
                throw new IllegalStateException();
            }
            checkForComodification();

            try {
                // Removing the same index from all three vectors keeps the remaining criteria
                // aligned.
                m_attrs.remove(lastRet);
                m_values.remove(lastRet);
                m_flags.remove(lastRet);
                // After next(), lastRet is cursor - 1. Stepping cursor back keeps the element that
                // slid into lastRet from being skipped.
                if (lastRet < cursor) {
                    cursor--;
                }
                // Resetting lastRet makes a second remove() without next() throw
                // IllegalStateException.
                lastRet = -1;
            } catch (IndexOutOfBoundsException e) {
                throw new ConcurrentModificationException();
            }
        }

        final void checkForComodification() {
        }
    }

    /**
     * This is a simpified implementation of AbstractList which allows list operations on the collection while backing
     * collection contents with m_orders field in the Filter.
     */
    private static class OrdColl extends AbstractList {
        private final FilterImpl filter;

        private OrdColl(FilterImpl filter) {
            this.filter = filter;
        }

        public int size() {
            return filter.m_orders.size();
        }

        public Object get(int index) {
            return filter.m_orders.get(index);
        }

        public Object set(int index, Object element) {
            return filter.m_orders.set(index, element);
        }

        public void add(int index, Object element) {
            if (!(element instanceof FilterOrder)) {
                throw new UnsupportedOperationException();
            }

            int newIndex = index;
            int existingIndex = -1;
            FilterOrder tmp = null;

            // Attribute names are unique in m_orders: an order for a name already present replaces
            // the old one instead of adding a second.
            for (int i = 0; i < filter.m_orders.size() && existingIndex == -1; i++) {
                tmp = (FilterOrder)filter.m_orders.get(i);
                if (tmp.getAttrName().equals(((FilterOrder)element).getAttrName())) {
                    existingIndex = i;
                }
            }

            if (existingIndex != -1) {
                // Removing the old entry shifts later positions down by one. Example: with orders
                // [a, b, c], add(3, b) finds b at index 1 and sets newIndex to 2. Removal leaves
                // [a, c], and b is inserted at 2, giving [a, c, b].
                if (newIndex > existingIndex) {
                    newIndex--;
                }
                // remove() also drops the name from m_orderBy; the put below restores it with the
                // new flags.
                remove(existingIndex);
            }

            filter.m_orders.add(newIndex, element);
            try {
                FilterOrder ord = (FilterOrder)element;
                // m_orderBy maps each attribute name to its flags as an Integer, mirroring
                // m_orders.
                filter.m_orderBy.put(ord.getAttrName(), new Integer(ord.getFlags()));
            } catch (Exception e) {
                Debug.println(e);
            }
        }

        public Object remove(int index) {
            try {
                FilterOrder ord = (FilterOrder)filter.m_orders.get(index);
                // The map entry is dropped before the list element. A failure here is only logged;
                // the list removal still runs and throws if index is out of range.
                filter.m_orderBy.remove(ord.getAttrName());
            } catch (Exception e) {
                Debug.println(e);
            }
            return filter.m_orders.remove(index);
        }
    }

    /**
     * Returns the String representation of this filter.
     *
     * @return a String representation of this filter.
     */
    public String toString() {
        // Each criteria() call builds a fresh view, so the size and the iteration read the same
        // live vectors.
        String ret = "FilterImpl(" + this.criteria().size() + "): [";
        Iterator it = this.criteria().iterator();
        int index = 0;
        while (it.hasNext()) {
            if (index > 0) {
                ret += ", ";
            }
            ret += "(";
            Object o = it.next();
            if (o instanceof FilterCriterion) {
                FilterCriterion fc = (FilterCriterion)o;
                ret += "name=\"" + fc.getAttrName() + "\" " +
                       "value=\"" + fc.getValue() + "\" " +
                       "flags=\"" + fc.getFlags() + "\"";
            } else {
                ret += o.toString();
            }
            ret += ")";
            index++;
        }
        ret += "]";
        return ret;
    }
}
