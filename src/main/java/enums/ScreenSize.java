package enums;

/**
 * Screen classes that ToolsCore.detectScreenSize maps the configuration's screen-layout size to;
 * the layouts pick their item counts (items_in_*) by it.
 */
public enum ScreenSize {
    Mobile,
    Phablet,
    Tablet
}
