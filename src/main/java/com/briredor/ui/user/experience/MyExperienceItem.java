/*
 * Turns an Experience into a list row by copying its id, type, title, game name, game id, medal
 * id, add time and image through the superclass constructor. It also stores the item type the
 * multi-type adapter reads to pick a layout.
 */
package com.briredor.ui.user.experience;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.briredor.bean.Experience;

class MyExperienceItem extends Experience implements MultiItemEntity {

    private int itemType;

    /**
     * itemType should be TYPE_WITH_TITLE or TYPE_WITHOUT_TITLE, the only types the adapter
     * registers layouts for.
     */
    MyExperienceItem(int itemType, Experience experience) {
        super(experience.getId(), experience.getExperienceType(), experience.getExperienceTitle(), experience.getGameName(),
                experience.getGameId(), experience.getMedalId(), experience.getAddTime(), experience.getImage());
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
