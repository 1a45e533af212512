package q.rorbin.verticaltablayout.widget;

/**
 * Stand-in for ITabView of VerticalTabLayout (q.rorbin.verticaltablayout), which no registry
 * serves: the parts of a tab, each made by its Builder.
 */
public interface ITabView {

    /** A count on the tab; this stand-in draws none. */
    final class TabBadge {
        private TabBadge() {
        }
    }

    /** The tab's icon: one drawable when selected, one otherwise, on the side its gravity names. */
    final class TabIcon {
        final int selectedIcon;
        final int normalIcon;
        final int gravity;
        final int margin;
        final int width;
        final int height;

        private TabIcon(Builder builder) {
            selectedIcon = builder.selectedIcon;
            normalIcon = builder.normalIcon;
            gravity = builder.gravity;
            margin = builder.margin;
            width = builder.width;
            height = builder.height;
        }

        public static class Builder {
            private int selectedIcon;
            private int normalIcon;
            private int gravity = android.view.Gravity.START;
            private int margin;
            private int width;
            private int height;

            public Builder setIcon(int selectedIcon, int normalIcon) {
                this.selectedIcon = selectedIcon;
                this.normalIcon = normalIcon;
                return this;
            }

            public Builder setIconGravity(int gravity) {
                this.gravity = gravity;
                return this;
            }

            /** The gap between icon and title, in pixels. */
            public Builder setIconMargin(int margin) {
                this.margin = margin;
                return this;
            }

            /** In pixels; 0 keeps the drawable's own size. */
            public Builder setIconSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public TabIcon build() {
                return new TabIcon(this);
            }
        }
    }

    /** The tab's title: its text, its colour when selected and otherwise, and its size in sp. */
    final class TabTitle {
        final String content;
        final int selectedColor;
        final int normalColor;
        final int textSize;

        private TabTitle(Builder builder) {
            content = builder.content;
            selectedColor = builder.selectedColor;
            normalColor = builder.normalColor;
            textSize = builder.textSize;
        }

        public static class Builder {
            private String content = "";
            private int selectedColor = 0xffffffff;
            private int normalColor = 0xff757575;
            private int textSize = 16;

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setTextColor(int selectedColor, int normalColor) {
                this.selectedColor = selectedColor;
                this.normalColor = normalColor;
                return this;
            }

            public Builder setTextSize(int textSize) {
                this.textSize = textSize;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }
}
