package com.velvolor.dic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a hierarchical dictionary (see Dic for the file format).
 * 
 * Nodes are found by dot-separated paths of nested names, for example
 * "Children.RECHARGE"; a child whose own name contains dots (a flat line
 * "SLOT.REMAIN_SPIN==...") is matched by its full name first.
 * A reference value (name=>path) is the path of another node, resolved
 * from the root of the dictionary.
 */
public class DicNode
{

  /** The root of the dictionary, used to resolve reference values. */
  DicNode root;

  String name;

  String value;

  /** Kind of value: 0 plain, 1 reference, 3 multi-line. */
  int type;

  /** The child nodes, null until the first child is added. */
  List<DicNode> children;

  DicNode()
  {
  }

  DicNode(DicNode root)
  {
    this.root = root;
  }

  void addChild(DicNode child)
  {
    if (children == null)
    {
      children = new ArrayList<DicNode>();
    }
    children.add(child);
  }

  boolean isEmpty()
  {
    return children == null || children.isEmpty();
  }

  public String getNodeName()
  {
    return name;
  }

  /**
   * Gets the value of this node; a reference is replaced by the value
   * of the node it names.
   * 
   * @return The value, or null when the node (or the referenced node) has none.
   */
  public String getValue()
  {
    if (type == 1)
    {
      DicNode target = root.getChild(value);
      return target == null ? null : target.getValue();
    }
    return value;
  }

  /**
   * Gets the child list, never null.
   */
  public List<DicNode> getChildList()
  {
    return children == null ? Collections.<DicNode>emptyList() : children;
  }

  /**
   * Gets a descendant node by its dot-separated path.
   * 
   * @return The node, or null if there is none.
   */
  public DicNode getChild(String path)
  {
    DicNode child = findChild(path);
    for (int dot = path.indexOf('.'); child == null && dot >= 0; dot = path.indexOf('.', dot + 1))
    {
      DicNode parent = findChild(path.substring(0, dot));
      child = parent == null ? null : parent.getChild(path.substring(dot + 1));
    }
    return child;
  }

  private DicNode findChild(String childName)
  {
    for (DicNode child : getChildList())
    {
      if (childName.equals(child.name))
      {
        return child;
      }
    }
    return null;
  }

  /**
   * Gets the value of a descendant node.
   * 
   * @return The value, or null if there is no such node.
   */
  public String getString(String path)
  {
    DicNode node = getChild(path);
    return node == null ? null : node.getValue();
  }

  /**
   * Gets the value of a descendant node with "<%p0>" (or "<%p>") replaced by p1.
   */
  public String getString(String path, String p1)
  {
    return replace(replace(getString(path), "<%p0>", p1), "<%p>", p1);
  }

  /**
   * Gets the value of a descendant node with "<%p0>" replaced by p1 and "<%p1>" by p2.
   */
  public String getString(String path, String p1, String p2)
  {
    return replace(getString(path, p1), "<%p1>", p2);
  }

  /**
   * Gets the text for an exception: the value named by its message, or the message itself.
   */
  public String getString(Exception e)
  {
    String text = e.getMessage() == null ? null : getString(e.getMessage());
    return text == null ? e.getMessage() : text;
  }

  private static String replace(String text, String placeholder, String parameter)
  {
    return text == null ? null : text.replace(placeholder, parameter);
  }
}
