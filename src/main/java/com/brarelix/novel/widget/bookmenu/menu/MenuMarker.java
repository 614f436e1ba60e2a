package com.brarelix.novel.widget.bookmenu.menu;

/**
 * Empty marker interface.
 */
public interface MenuMarker {
}
