package nl.teltevex.topogps.main.screen;

/**
 * The part of the main screen that is kept across restarts: whether the menu is open and which
 * dashboard panels are shown.
 */
public class MainScreenState {
    public boolean isMenuOpen = true;
    public int dashboardPanelIndex = 0;
    public int coordinatePanelIndex = 0;
}
