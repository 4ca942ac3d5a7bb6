// Stand-in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator): a title
// view, told whether its page is the selected one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void setSelected(boolean selected);
}
