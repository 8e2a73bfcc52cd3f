/*
 * An empty class with no fields or methods.
 */
package com.pelbenia.android;

class Placeholder
{
}
