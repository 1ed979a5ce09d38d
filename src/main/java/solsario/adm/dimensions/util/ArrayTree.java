package solsario.adm.dimensions.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * ArrayTree describes the base Tree implementation using
 * arrays to store the tree components.
 *
 * <p>NOTE: when the tree is created with complex relationships
 * (nodes can have multiple parents), the <code>getParent()</code>
 * and <code>getFirstChild()</code> methods are not supported as well
 * as the getNextSibling and getPrevSibling methods.</p>
 */
public class ArrayTree implements Tree
{
	/** Message for operations unavailable on complex trees. */
	private static String NOT_SUPPORTED =
		"This method is not supported when the tree is complex";

	/** Keep track of the indices for the TreeHandles contained within this tree. */
	private int _index = 0;

	/** The list of handles for this tree. */
	private List _handles = null;

	/** The mapping of parent nodes to their list of child nodes. */
	private Hashtable _childHandles = null;

	/** The mapping of nodes to their list of parent nodes. */
	private Hashtable _parentHandles = null;

	/** The mapping of parent nodes to the relationships with their children. */
	private Hashtable _childRels = null;

	/** Track if this is a simple (tree) or complex (graph) tree. */
	private boolean _isComplex = false;

	/** Save the root node of this tree. */
	private TreeHandle _root = null;

	/**
	 * Creates an empty tree.
	 */
	public ArrayTree()
	{
	}

	/**
	 * Creates a tree with the specified value as root.
	 *
	 * @param element the root element to set
	 * @see #setRoot(Object)
	 */
	public ArrayTree(final Object element)
	{
		// Goes through setRoot, so the root is node index 0 and size() is 1 afterwards.
		setRoot(element);
	}

	/**
	 * Adds a child to the parent specified.
	 *
	 * @param treeHandle the parent
	 * @param element the value held in the child node
	 * @return a handle to the child node added
	 */
	public TreeHandle addChild(TreeHandle treeHandle, final Object element)
	{
		// Every call adds exactly one handle and bumps _index once. This keeps a handle's position
		// in _handles equal to its TreeKey index, which getByIndex and handleOf depend on.
		if (_handles == null)
		{
			_handles = new ArrayList();
		}

		TreeHandle th = null;

		// A null parent takes this branch, so no null key ever reaches the Hashtables, which
		// reject null keys. Such a node gets no parents entry, so getParents returns null for it.
		if (treeHandle == null)
		{
			th = new TreeHandle(this,new TreeKey(_index++,0),element);
			_handles.add(th);

			return th;
		}
		else
		{
			if (_childHandles == null)
			{
				_childHandles = new Hashtable();
			}

			List kids = (List) _childHandles.get(treeHandle);

			if (kids == null)
			{
				kids = new ArrayList();

				_childHandles.put(treeHandle,kids);
			}

			// The sub-index is the child's position in this parent's list: the third child of a
			// parent gets sub-index 2. Sibling lookups index by it.
			th = new TreeHandle(this,new TreeKey(_index++,kids.size()),element);
			kids.add(th);

			if (_parentHandles == null)
			{
				_parentHandles = new Hashtable();
			}

			List parents = (List) _parentHandles.get(th);

			if (parents == null)
			{
				parents = new ArrayList();

				_parentHandles.put(th,parents);
			}

			parents.add(treeHandle);
			_handles.add(th);

			return th;
		}
	}

	/**
	 * Adds a child to the parent specified with an additional
	 * relationship object.
	 *
	 * @param treeHandle the parent
	 * @param element the value held in the child node
	 * @param rel the relationship between the parent and the child
	 * @return a handle to the child node added
	 */
	public TreeHandle addChild(final TreeHandle treeHandle,
		final Object element,final Object rel)
	{
		// The relationship is stored at the child's position in the parent's list, and getRel
		// reads it back by that position. Children added without one hold a null.
		final TreeHandle th = addChild(treeHandle,element);

		if (_childRels == null)
		{
			_childRels = new Hashtable();
		}

		List rels = (List) _childRels.get(treeHandle);

		if (rels == null)
		{
			rels = new ArrayList();

			_childRels.put(treeHandle,rels);
		}

		// Children added without a relationship hold a null, so each relationship stays at its
		// child's position.
		while (rels.size() < getChildren(treeHandle).size() - 1)
		{
			rels.add(null);
		}

		rels.add(rel);

		return th;
	}

	/**
	 * Adds a child to the multiple parents specified.
	 *
	 * @param treeHandles the parents
	 * @param element the value held in the child node
	 * @return a list of handles to the child node added
	 */
	public List addChild(final List treeHandles, final Object element)
	{
		final List ret = new ArrayList();

		// Each parent gets its own node for the same element, so size() grows by the number of
		// parents and every returned handle has a distinct index.
		for (int i = 0; i < treeHandles.size(); i++)
		{
			ret.add(addChild((TreeHandle) treeHandles.get(i),element));
		}

		// Set even for a one-element list and never cleared. From here on getParent, getFirstChild
		// and the sibling methods throw.
		_isComplex = true;

		return ret;
	}

	/**
	 * Adds a child to the multiple parents specified with an additional
	 * relationship object.
	 * @param treeHandles the parents
	 * @param element the value held in the child node
	 * @param rels the list of relationships between the parents and the child
	 * @return a list of handles to the child node added
	 */
	public List addChild(final List treeHandles, final Object element,
		final List rels)
	{
		final List ret = new ArrayList();

		for (int i = 0; i < treeHandles.size(); i++)
		{
			// rels must have at least as many entries as treeHandles; they are matched by
			// position.
			ret.add(addChild((TreeHandle) treeHandles.get(i),element,
				rels.get(i)));
		}

		_isComplex = true;

		return ret;
	}

	/**
	 * Add a parent node to the passed node. The parent node and child node
	 * must be in the tree. The node's parents order can be important.
	 *
	 * @param parent the parent node to the child
	 * @param child the child to add the parent to
	 * @see #addParent(TreeHandle,TreeHandle,Object)
	 */
	public void addParent(final TreeHandle parent, final TreeHandle child)
	{
		// The root is never given a parent; the call is silently ignored.
		if (child.equals(getRoot()))
		{
			return;
		}

		// Needs at least one earlier add under a parent, since _childHandles and _parentHandles
		// are created lazily there. The child must also have been added under a parent, because a
		// node added with a null parent has no parents list.
		List kids = (List) _childHandles.get(parent);

		if (kids == null)
		{
			kids = new ArrayList();

			_childHandles.put(parent,kids);
		}

		// The child's sub-index is not changed, so it still reflects its position under its first
		// parent, not its position in this list.
		kids.add(child);

		List parents = (List) _parentHandles.get(child);
		parents.add(parent);

		_isComplex = true;
	}

	/**
	 * Add a parent node to the passed node. The parent node and child node
	 * must be in the tree. The node's parents order can be important.
	 *
	 * @param parent the parent node
	 * @param child the child to connect to the parent
	 * @param rel the relationships between the two nodes
	 * @see #addParent(TreeHandle,TreeHandle)
	 */
	public void addParent(final TreeHandle parent, final TreeHandle child,
		final Object rel)
	{
		addParent(parent,child);

		if (_childRels == null)
		{
			_childRels = new Hashtable();
		}

		List rels = (List) _childRels.get(parent);

		if (rels == null)
		{
			rels = new ArrayList();

			_childRels.put(parent,rels);
		}

		// Children added without a relationship hold a null, so each relationship stays at its
		// child's position.
		while (rels.size() < getChildren(parent).size() - 1)
		{
			rels.add(null);
		}

		rels.add(rel);
	}

	/**
	 * Checks for this tree contains another object.
	 *
	 * @param element object to search for .
	 * @return true if the element is in this tree, false otherwise.
	 */
	public boolean contains(final Object element)
	{
		return handleOf(element) != null;
	}

	/**
	 * Check for equality between this tree and another one.
	 *
	 * @param o the object to compare - must be a Tree.
	 * @return true if the two trees are equivalent and false otherwise.
	 */
	public boolean equals(final Object o)
	{
		// Once sizes match, the two trees are compared pairwise on what their iterators yield, in
		// each tree's own order.
		if ((o == null) || !(o instanceof Tree))
		{
			return false;
		}
		else
		{
			final Tree tree = (Tree) o;
			if (size() != tree.size())
			{
				return false;
			}
			else
			{
				final Iterator us = iterator();
				final Iterator them = tree.iterator();

				while (us.hasNext())
				{
					if (!us.next().equals(them.next()))
					{
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Check if two Objects equal.
	 *
	 * @param first the first Object
	 * @param second the second Object
	 * @return true if the two are equal
	 */
	private boolean elementsEquals(final Object first, final Object second)
	{
		// Null-safe equality: two nulls match, while a null and a non-null do not.
		if (first == null)
		{
			if (second != null)
			{
				return false;
			}
		}
		else
		{
			if (second == null)
			{
				return false;
			}
			else
			{
				if (!first.equals(second))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns the handles to the child with the specified value of the
	 * node with the supplied handle.
	 *
	 * @param parent the parent node
	 * @param element the child node with the value to find
	 * @return the handle of the first occurrence of the child node found
	 *			or null if one is not found
	 */
	public TreeHandle findChild(TreeHandle parent, Object element)
	{
		List kids = getChildren(parent);

		if (kids == null)
		{
			return null;
		}

		TreeHandle th = null;

		for (int i = 0; i < kids.size(); i++)
		{
			th = (TreeHandle) kids.get(i);

			if (elementsEquals(th.get(),element))
			{
				return th;
			}
		}

		return null;
	}

	/**
	 * Returns the TreeHandle of the child with the specified value of the
	 * parent node's handle starting at the specified handle.
	 *
	 * @param parent the parent node
	 * @param startHandle the TreeHandle to start looking at
	 * @param element the value of the child
	 * @return the TreeHandle of the first node with the specified
	 *					value found after the startHandle or null if a matching
	 *					one is not found
	 */
	public TreeHandle findChild(TreeHandle parent,
		TreeHandle startHandle, Object element)
	{
		List kids = getChildren(parent);

		if (kids == null)
		{
			return null;
		}

		TreeHandle th = null;

		// Scanning resumes after startHandle's position in kids, so startHandle should be a child
		// of parent. Passing the previous match each time walks all matching children.
		for (int i = kids.indexOf(startHandle) + 1; i < kids.size(); i++)
		{
			th = (TreeHandle) kids.get(i);

			if (elementsEquals(th.get(),element))
			{
				return th;
			}
		}

		return null;
	}

	/**
	 * Returns the TreeHandle of the parent node with the supplied handle and element.
	 *
	 * @param child the child node
	 * @param element the value of the parent node
	 * @return the TreeHandle of the first node found with the specified
	 *					value or null if a matching one is not found
	 */
	public TreeHandle findParent(TreeHandle child, Object element)
	{
		List parents = getParents(child);

		if (parents == null)
		{
			return null;
		}

		TreeHandle th = null;

		for (int i = 0; i < parents.size(); i++)
		{
			th = (TreeHandle) parents.get(i);

			if (elementsEquals(th.get(),element))
			{
				return th;
			}
		}

		return null;
	}

	/**
	 * Returns the TreeHandle of the parent node with the supplied handle and starting index in the list of parents.
	 *
	 * @param child the supplied node
	 * @param startHandle the starting location
	 * @param element the value of the parent
	 * @return the TreeHandle of the first node found with the specified
	 *					value or null if a matching one is not found
	 */
	public TreeHandle findParent(TreeHandle child,
		TreeHandle startHandle, Object element)
	{
		List parents = getParents(child);

		if (parents == null)
		{
			return null;
		}

		TreeHandle th = null;

		for (int i = parents.indexOf(startHandle) + 1; i < parents.size(); i++)
		{
			th = (TreeHandle) parents.get(i);

			if (elementsEquals(th.get(),element))
			{
				return th;
			}
		}

		return null;
	}

	/**
	 * Returns the TreeHandle of the node associated with the specified index.
	 *
	 * @param index of the node TreeHandle
	 * @return the TreeHandle associated with the specified index or null if no node associated.
	 */
	protected TreeHandle getByIndex(final int index)
	{
		// Index i is the node added i-th (counting from 0), because _handles is appended once per
		// node.
		if ((_handles != null) && (index < _handles.size()))
		{
			return (TreeHandle) _handles.get(index);
		}

		return null;
	}

	/**
	 * Returns the TreeHandle of the first child.
	 * If there is no child (estimating from the 'parent' treeHandle), returns null.
	 *
	 * @param treeHandle the parent
	 * @return the TreeHandle of its first child node
	 * @throws UnsupportedOperationException if the tree is complex
	 */
	public TreeHandle getFirstChild(final TreeHandle treeHandle)
	{
		if (isComplex())
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		List kids = getChildren(treeHandle);

		// Also null when nothing was ever added under this node.
		if ((kids == null) || (kids.size() < 1))
		{
			return null;
		}
		else
		{
			return (TreeHandle) kids.get(0);
		}
	}

	/**
	 * Returns a List object containing all the children node of the node
	 * treeHandle.
	 *
	 * @param treeHandle the node to get the children handles
	 * @return a List object containing the TreeHandle of all the children;
	 * 				if no child, returns null.
	 */
	public List getChildren(final TreeHandle treeHandle)
	{
		if (_childHandles == null)
		{
			return null;
		}

		return (List) _childHandles.get(treeHandle);
	}

	/**
	 * Return the TreeHandle of parent of the treeHandle node passed
	 * as parameter.
	 *
	 * <p>Simple trees (without multiple parents allowed) can have only one parent.</p>
	 * @param treeHandle the child node
	 * @return the parent of this node
	 * @throws UnsupportedOperationException if the tree is complex
	 */
	public TreeHandle getParent(final TreeHandle treeHandle)
	{
		if (isComplex())
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		List parents = getParents(treeHandle);

		if ((parents == null) || (parents.size() < 1))
		{
			return null;
		}
		else
		{
			return (TreeHandle) parents.get(0);
		}
	}

	/**
	 * Return the TreeHandles of the parents of the treeHandle node passed
	 * as parameter.
	 *
	 * <p>Simple trees (without multiple parents allowed) can have only one parent.</p>
	 * @param treeHandle the child node
	 * @return the list of parents of this node, or null if there are none
	 */
	public List getParents(final TreeHandle treeHandle)
	{
		if (_parentHandles == null)
		{
			return null;
		}

		return (List) _parentHandles.get(treeHandle);
	}

	/**
	 * Returns the TreeHandle of the next brother (at same level)
	 * of the node treeHandle.
	 *
	 * @param treeHandle the node to get the next sibling of
	 * @return the next sibling TreeHandle or null if there is none
	 * @throws UnsupportedOperationException if the tree is complex
	 */
	public TreeHandle getNextSibling(final TreeHandle treeHandle)
	{
		if (isComplex())
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		TreeHandle parent = getParent(treeHandle);

		if (parent == null)
		{
			return null;
		}

		List kids = getChildren(parent);

		// Example: with three children the sub-indices are 0 to 2, so the last one (2 >= 2) has no
		// next sibling.
		if (((TreeKey)treeHandle.getTreeKey()).getSubIndex() >= (kids.size() - 1))
		{
			return null;
		}
		else
		{
			return (TreeHandle) kids.get(((TreeKey)treeHandle.getTreeKey()).getSubIndex() + 1);
		}
	}

	/**
	 * Returns the TreeHandle of the previous brother (at same level)
	 * of the node treeHandle.
	 *
	 * @param treeHandle the node to get the previous sibling of
	 * @return the previous sibling TreeHandle or null if there is none
	 * @throws UnsupportedOperationException if the tree is complex
	 */
	public TreeHandle getPrevSibling(final TreeHandle treeHandle)
	{
		if (isComplex())
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		// The first child (sub-index 0) returns at once, without looking up its parent.
		if (((TreeKey)treeHandle.getTreeKey()).getSubIndex() < 1)
		{
			return null;
		}
		else
		{
			List kids = getChildren(getParent(treeHandle));

			return (TreeHandle) kids.get(((TreeKey)treeHandle.getTreeKey()).getSubIndex() - 1);
		}
	}

	/**
	 * Get the additional relationship associated with the parent and child nodes supplied.
	 *
	 * @param parent the parent node
	 * @param child the child node
	 * @return the relationship between the two nodes or null if
	 * there is no relationship
	 */
	public Object getRel(final TreeHandle parent, final TreeHandle child)
	{
		if (_childRels == null)
		{
			return null;
		}

		List rels = (List) _childRels.get(parent);
		List kids = getChildren(parent);
		int pos = (kids == null) ? -1 : kids.indexOf(child);

		// Null when this parent holds fewer relationships than the child's position under it
		// needs, e.g. when children were added without one.
		if ((rels == null) || (pos < 0) ||
			(pos > (rels.size() - 1)))
		{
			return null;
		}
		else
		{
			return rels.get(pos);
		}
	}

	/**
	 * Returns the TreeHandle of the root of the tree.
	 *
	 * @return the TreeHandle of the root if availabe
	 *					or null if the tree does not have a root defined.
	 */
	public TreeHandle getRoot()
	{
		return _root;
	}

	/**
	 * Checks if the tree is empty (i.e. it holds no nodes)
	 *
	 * @return true if the tree is empty and false otherwise.
	 */
	public boolean isEmpty()
	{
		// Based on the count of nodes ever added; nothing here removes a node.
		return size() < 1;
	}

	/**
	 * Return true if this tree can have more than one parent for a node.
	 */
	public boolean isComplex()
	{
		return _isComplex;
	}

	/**
	 * Returns an iterator over all the elements in that tree.
	 *
	 * @return	an Iterator.
	 */
	public Iterator iterator()
	{
		return new TreeIterator(this);
	}

	/**
	 * Returns the TreeHandle of object element in the tree
	 * or null if element is not found.
	 *
	 * @param element the value to search for
	 * @return the handle to an object having the same value as element
	 *			or null if none is found
	 */
	public TreeHandle handleOf(final Object element)
	{
		TreeHandle th = null;

		for (int i = 0; i < size(); i++)
		{
			th = getByIndex(i);

			// Linear scan in insertion order. It returns the earliest-added match, which includes
			// the repeated nodes created for multiple parents.
			if (elementsEquals(th.get(),element))
			{
				return th;
			}
		}

		return null;
	}

	/**
	 * Returns the TreeHandle of the next node after the start handle
	 * holding the specified value.
	 *
	 * @param startHandle handle of the node to start looking after
	 * @param element the value of the next node to find
	 * @return the handle to an object having the same value as element
	 *			or null if none is found
	 */
	public TreeHandle handleOf(final TreeHandle startHandle,
		final Object element)
	{
		TreeHandle th = null;

		// Continues after startHandle's global index, so calling again with the last result finds
		// the next match in insertion order.
		for (int i = ((TreeKey)startHandle.getTreeKey()).getIndex() + 1; i < size(); i++)
		{
			th = getByIndex(i);

			if (elementsEquals(th.get(),element))
			{
				return th;
			}
		}

		return null;
	}

	/**
	 * Defines the passed value as root.
	 *
	 * @param element the new root value to set
	 * @return a TreeHandle to the root node.
	 * @see #getRoot()
	 */
	public TreeHandle setRoot(final Object element)
	{
		// Each call adds a new parentless node and makes it the root. An earlier root stays in the
		// tree and still counts in size().
		_root = addChild((TreeHandle) null,element);

		return _root;
	}

	/**
	 * Returns the size of the tree, i.e. the number of nodes added to it.
	 */
	public int size()
	{
		// Equal to the number of handles in _handles, since each add increments both.
		return _index;
	}

	/**
	 * Returns the string form of the list of handles in this tree.
	 */
	public String toString()
	{
		if (_handles == null)
		{
			// Empty string when no node was ever added.
			return "";
		}
		else
		{
			return _handles.toString();
		}
	}
}
