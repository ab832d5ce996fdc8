package net.sourceforge.solnoria.plugin.api;

/**
 * An entry of a folder: a name for a piece of database content.
 */
public final class FolderItem {
}
