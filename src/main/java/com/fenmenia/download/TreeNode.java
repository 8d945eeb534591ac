/*
 * A generic tree node whose constructor also appends its data to SingletonManager's flat node
 * list, so every node created is recorded there in order. The data is cast to CVideoList, so T
 * must be CVideoList in practice.
 */
package com.fenmenia.download;

import com.fenmenia.download.utils.CVideoList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TreeNode<T> implements Iterable<TreeNode<T>> {

  private T data;
  private TreeNode<T> parent;
  private List<TreeNode<T>> children;

  public TreeNode(T data, boolean clear) {
    List<CVideoList> nodeList = SingletonManager.getInstance().getNodeList();

    // Passing true, as for a new root, empties the flat list before the root's data is added.
    if(clear){
      nodeList.clear();
    }

    nodeList.add((CVideoList)data);
    this.data = data;
    this.children = new LinkedList<TreeNode<T>>();

  }

  public List<TreeNode<T>> getChildren() {
    return this.children;
  }

  public TreeNode<T> getChildren(int i) {
    return this.children.get(i);
  }

  public CVideoList getData() {
    return (CVideoList)this.data;
  }

  public TreeNode<T> addChild(T child) {
    // Children are created with clear false, so they only append to the flat list.
    TreeNode<T> childNode = new TreeNode<T>(child, false);
    childNode.parent = this;
    this.children.add(childNode);
    return childNode;
  }

  @Override
  public Iterator<TreeNode<T>> iterator() {
    return null;
  }

}
