/*
 * Lays out a strip of tab buttons next to a content area, with the tab names from getTabNames and
 * each tab's content actor from createTabPanel. The constructor orders the two cells by
 * tabPosition. The tab strip is built lazily on the first getTabContainer, and the tab checked
 * there comes from a stored preference. loadContent puts the strip and the selected content into
 * this table's own cells, or into the dialog's cells once show(dialog) has been called. A tab
 * whose content is an exclusive TabbedPanel is pushed onto the dialog's stack on click instead of
 * being embedded, and each click saves the tab name under panelName.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public abstract class TabbedPanel extends VisTable {
    private final String panelName, defaultTabName;
    private ButtonGroup<VisTextButton> tabGroup;
    private String currentTabName;
    private Actor currentTabPanel;
    private Table tabContainer;
    private Cell tabContainerCell, contentCell;
    private TabbedDialog dialog;
    private final int tabPosition;
    private final boolean exclusiveInTabbedDialog;

    public TabbedPanel(String panelName, String preferredTabName, String defaultTabName) {
        this(panelName, preferredTabName, defaultTabName, Align.top, true);
    }

    public TabbedPanel(String panelName, String preferredTabName, String defaultTabName, int tabPosition, boolean exclusiveInTabbedDialog) {
        super();
        this.tabPosition = tabPosition;
        this.exclusiveInTabbedDialog = exclusiveInTabbedDialog;

        // With top, left, topLeft or bottomLeft the tab cell comes first; with any other position
        // the content cell comes first.
        boolean insertTabAfter = !(tabPosition == Align.top
                || tabPosition == Align.left
                || tabPosition == Align.topLeft
                || tabPosition == Align.bottomLeft);

        if (insertTabAfter) {
            if (isExclusiveInTabbedDialog()) {
                contentCell = add().grow();
            } else {
                Table cell = new VisTable().background("bg_tab_content");
                // The negative pad lets the content background reach 8 px past the cell on each
                // side.
                add(cell).pad(-8).grow();
                contentCell = cell.add().grow();
            }
        } else {
            tabContainerCell = add();
        }

        // topLeft and bottomLeft keep content in the same row to the right of the tabs. topRight
        // and bottomRight keep the tabs in the same row to the right of the content. Any other
        // value starts a new row, so Align.left puts the tabs above the content and Align.bottom
        // puts them below.
        switch (tabPosition) {
            case Align.topLeft:
                tabContainerCell.top();
                break;
            case Align.bottomLeft:
                tabContainerCell.bottom();
                break;
            case Align.topRight:
            case Align.bottomRight:
                break;
            default:
                row();
        }

        if (insertTabAfter) {
            tabContainerCell = add();
            if (tabPosition == Align.topRight) {
                tabContainerCell.top();
            } else if (tabPosition == Align.bottomRight) {
                tabContainerCell.bottom();
            }
        } else {
            if (isExclusiveInTabbedDialog()) {
                contentCell = add().grow();
            } else {
                Table cell = new VisTable().background("bg_tab_content");
                add(cell).pad(-8).grow();
                contentCell = cell.add().grow();
            }
        }
        this.panelName = panelName;
        this.defaultTabName = defaultTabName;
        // A preferred name overwrites the stored last tab, so it wins when the tab strip is first
        // built.
        if (preferredTabName != null && !preferredTabName.isEmpty()) {
            App.savePref(panelName, "tabName", preferredTabName);
        }
    }

    /**
     * The strip is built only once. tabContainer is assigned before buildTabContainer runs, so the
     * getTabContainer call inside it returns this same table instead of recursing.
     */
    public Table getTabContainer() {
        if (tabContainer != null) {
            return tabContainer;
        }
        tabGroup = new ButtonGroup<VisTextButton>();
        tabContainer = new Table();
        if (isExclusiveInTabbedDialog()) {
            tabContainer.defaults().space(16);
        } else {
            switch (tabPosition) {
                case Align.top:
                    // Negative pads pull the tabs toward the content side, by 8 px on the edge
                    // facing it.
                    tabContainer.defaults().pad(-4f, -4f, -8f, -4f);
                    break;
                case Align.bottom:
                    tabContainer.defaults().pad(-8f, -4f, -4f, -4f);
                    break;
                default:
                    break;
            }
        }
        String lastTabName = App.getPref(panelName, "tabName");
        buildTabContainer(lastTabName == null || lastTabName.isEmpty() ? defaultTabName : lastTabName);
        return tabContainer;
    }

    /**
     * Rebuilds the tab buttons and checks the one named lastTabName. A match unchecks any other
     * tab in the group; with no match, whatever the group already had checked stays checked.
     */
    protected void buildTabContainer(String lastTabName) {
        Table tabContainer = getTabContainer();
        tabContainer.clearChildren();
        tabGroup.clear();
        // Only top and bottom lay the tabs out in one row; every other position puts one tab per
        // row.
        boolean horizontal = (tabPosition == Align.top || tabPosition == Align.bottom);
        String[] tabNames = getTabNames();
        for (String tabName : tabNames) {
            addTab(tabContainer, tabName);
            if (!horizontal) {
                tabContainer.row();
            }
        }
        for (VisTextButton tab : tabGroup.getButtons()) {
            if (tab.getName().equals(lastTabName)) {
                tab.setChecked(true);
                break;
            }
        }
    }

    private void addTab(Table tabContainer, String tabName) {
        String tabTitle = getTabTitle(tabName);
        VisTextButton tab = new VisTextButton(tabTitle, isExclusiveInTabbedDialog() ? "btn_dialog_tab" : "btn_tab");
        // The button name is the tab name, which lets changeTab find the button and loadContent
        // map the checked button back to its tab.
        tab.setName(tabName);
        tab.getLabel().setWrap(true);
        GU.addClickCallback(tab, new Callback() {
            @Override
            public void call() {
                loadContent(true);
                // currentTabName is null after a click toggled an exclusive tab off, so nothing is
                // saved then.
                if (currentTabName == null) {
                    return;
                }
                App.savePref(panelName, "tabName", currentTabName);
            }
        });
        tabContainer.add(tab);
        tabGroup.add(tab);
    }

    /**
     * Looks for a key qualified by the panel first, then for the bare tab name. For example, panel
     * "shop" with tab "items" tries "shop.items", then "items", and the result is upper-cased.
     */
    protected String getTabTitle(String name) {
        String tabTitle = GU.getString(panelName + "." + name);
        if (tabTitle == null || tabTitle.isEmpty()) {
            tabTitle = GU.getString(name);
        }
        return tabTitle.toUpperCase();
    }

    /**
     * Checks the named tab and loads it with show=false, so an exclusive nested panel is not
     * pushed onto the dialog from here.
     */
    public void changeTab(String tabName) {
        if (tabName == null || tabName.isEmpty()) {
            return;
        }
        VisTextButton tab = getTabContainer().findActor(tabName);
        tab.setChecked(true);
        loadContent();
    }

    public void show(TabbedDialog dialog) {
        this.dialog = dialog;
        loadContent();
    }

    public void loadContent() {
        loadContent(false);
    }

    /**
     * show is true only for a tab click. It allows an exclusive nested panel to be pushed onto the
     * dialog's stack.
     */
    public void loadContent(boolean show) {
        Cell tabContainerCell = dialog != null ? dialog.tabContainerCell : this.tabContainerCell;
        Cell contentCell = dialog != null ? dialog.contentCell : this.contentCell;

        tabContainerCell.setActor(getTabContainer());
        tabContainerCell.fill(false);
        // Inside a dialog, the cells get fixed top padding, which is larger for non-exclusive
        // panels.
        if (dialog != null) {
            if (!isExclusiveInTabbedDialog()) {
                tabContainerCell.padTop(140);
                contentCell.padTop(60);
            } else {
                tabContainerCell.padTop(72);
                contentCell.padTop(28);
            }
        }
        if (tabGroup.getChecked() == null) {
            return;
        }

        String tabName = tabGroup.getChecked().getName();

        // Selecting the same tab again reattaches the cached panel without recreating it, but an
        // exclusive nested panel toggles off instead: the selection and the content are cleared.
        if (currentTabName != null && currentTabName.equals(tabName)) {
            if (currentTabPanel instanceof TabbedPanel && ((TabbedPanel) currentTabPanel).isExclusiveInTabbedDialog()) {
                currentTabName = null;
                tabGroup.uncheckAll();
                contentCell.setActor(null);
                return;
            }
            contentCell.setActor(currentTabPanel);
            return;
        }
        try {
            Actor tabPanel = createTabPanel(tabName);
            // An exclusive nested panel is only pushed on a click. When it is loaded
            // programmatically, the selection is cleared and nothing is shown.
            if (dialog != null && tabPanel instanceof TabbedPanel && ((TabbedPanel) tabPanel).isExclusiveInTabbedDialog()) {
                if (show) {
                    dialog.showPanel((TabbedPanel) tabPanel);
                    currentTabName = tabName;
                    currentTabPanel = tabPanel;
                } else {
                    currentTabName = null;
                    tabGroup.uncheckAll();
                    contentCell.setActor(null);
                }
                return;
            }

            contentCell.setActor(tabPanel);
            currentTabName = tabName;
            currentTabPanel = tabPanel;

            // The nested panel gets no dialog, so it fills its own cells inside this panel's
            // content.
            if (tabPanel instanceof TabbedPanel) {
                ((TabbedPanel) tabPanel).show(null);
            }
        } catch (Exception e) {
            // If createTabPanel throws, the current tab fields stay as they were.
            GU.handleException(e);
        }
    }

    public abstract String[] getTabNames();

    public abstract Actor createTabPanel(String tabName) throws Exception;

    public String getCurrentTabName() {
        return currentTabName;
    }

    public boolean isExclusiveInTabbedDialog() {
        return exclusiveInTabbedDialog;
    }
}
