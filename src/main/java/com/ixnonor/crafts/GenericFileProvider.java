/*
 * Subclasses FileProvider unchanged, so the app has a provider class of its own.
 */
package com.ixnonor.crafts;

public class GenericFileProvider extends androidx.core.content.FileProvider {
}
