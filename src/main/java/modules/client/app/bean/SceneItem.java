/*
 * A mutable holder that pairs a scene's name with its icon string.
 */
package modules.client.app.bean;

/**
 * 灯光场景：名称和图标
 */
public class SceneItem {
    public String name;
    public String icon;

    public SceneItem(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }
}
