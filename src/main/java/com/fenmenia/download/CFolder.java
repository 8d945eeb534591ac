/*
 * Pairs a path string with a tree node holding video lists.
 */
package com.fenmenia.download;

import com.fenmenia.download.utils.CVideoList;

public class CFolder {
    public String strpath;
    public TreeNode<CVideoList> node;
}
