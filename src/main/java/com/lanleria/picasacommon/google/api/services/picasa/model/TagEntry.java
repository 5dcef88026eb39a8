/*
 * An Atom entry with no fields beyond those of Entry.
 */
package com.lanleria.picasacommon.google.api.services.picasa.model;

public class TagEntry extends Entry {
}
