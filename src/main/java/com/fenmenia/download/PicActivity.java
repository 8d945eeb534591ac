/*
 * Declares an empty class with no fields or methods.
 */
package com.fenmenia.download;

public class PicActivity {
}
