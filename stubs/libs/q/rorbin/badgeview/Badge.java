// Stand-in for BadgeView's Badge (library not served here): a badge bound to a target view.
package q.rorbin.badgeview;

public interface Badge {
    Badge setBadgeGravity(int gravity);

    /**
     * isSpValue: the size is in sp rather than pixels.
     */
    Badge setBadgeTextSize(float size, boolean isSpValue);

    /**
     * isDpValue: the padding is in dp rather than pixels.
     */
    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeBackgroundColor(int color);

    /**
     * Shows the badge with this text.
     */
    Badge setBadgeText(String badgeText);

    void hide(boolean animate);
}
