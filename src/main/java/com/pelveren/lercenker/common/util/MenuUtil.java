/*
 * Looks up LinkMenu entries by command code and reads the option a menu marks as active.
 * findActivatedOption builds on findMenu, and a missing menu or empty option list yields null.
 */
package com.pelveren.lercenker.common.util;

import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;

import java.util.List;

/**
 * 菜单操作工具类
 */
public class MenuUtil {

    /**
     * 获取当前菜单的激活的选项
     * @param menus 菜单
     * @param menuCMD 获取哪个菜单的cmd
     * @return 菜单被激活的选项
     */
    public static LinkMenuOption findActivatedOption(List<LinkMenu> menus, int menuCMD){

        LinkMenu menu = findMenu(menus, menuCMD);
        if (menu == null) {
            return null;
        }

        List<LinkMenuOption> options = menu.getOptions();
        if (options == null || options.isEmpty()) {
            return null;
        }

        // getActive is used as a zero-based index, so it must lie within the options; for example
        // active 1 with options [a, b] returns b.
        return options.get(menu.getActive());
    }

    /**
     * 根据cmd返回指定菜单或者null
     * @param menus 菜单
     * @param cmd 菜单的cmd
     * @return 获取的目标菜单
     */
    public static LinkMenu findMenu(List<LinkMenu> menus, int cmd) {
        if (menus == null || menus.isEmpty()) {
            return null;
        }
        // Linear scan: with duplicate cmd values the first menu in list order wins, and no match
        // gives null.
        for (LinkMenu menu : menus) {
            if (menu.getCmd() == cmd) {
                return menu;
            }
        }
        return null;
    }


}
