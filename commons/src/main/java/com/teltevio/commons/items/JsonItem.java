/*
 * Wraps another ClientSyncedEntity as a JSON string tagged with a numeric item type. The wrapping
 * constructor serializes the source through JSon.toJson and takes over its id.
 * toClientSynchedEntity copies only that id back onto a target; the payload is read separately
 * through getJsonData. The type is exposed both as the enum and as its int code.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.utils.JSon;

import java.io.Serializable;
import java.util.UUID;

public class JsonItem extends ClientSyncedEntity implements Serializable {
    public enum ItemType {
        EMAIL_CONTACT(1),
        MEAL_MENU(2),
        GROCERY_LIST_CATEG(3);

        private final int _val;

        ItemType(int val) {
            _val = val;
        }

        public int getVal() {
            return _val;
        }

        /**
         * Maps a stored code back to its constant; any other code, such as 0 or 4, yields null
         * rather than throwing.
         */
        public static ItemType fromVal(int val) {
            switch (val) {
                case 1:
                    return EMAIL_CONTACT;
                case 2:
                    return MEAL_MENU;
                case 3:
                    return GROCERY_LIST_CATEG;
                default:
                    return null;
            }
        }
    }

    private String _jsonData;
    private ItemType _type;

    public JsonItem() {

    }

    public JsonItem(ClientSyncedEntity obj, ItemType type) {
        this.setEntityId(obj.getEntityId());
        _jsonData = JSon.toJson(obj);
        _type = type;
    }

    public void toClientSynchedEntity(ClientSyncedEntity entity) {
        entity.setEntityId(getEntityId());
    }


    public String getJsonData() {
        return _jsonData;
    }

    public void setJsonData(String jsonData) {
        _jsonData = jsonData;
    }

    public int getItemTypeVal() {
        // Throws NullPointerException while no type is set, as after the no-arg constructor.
        return _type._val;
    }

    /**
     * The field is assigned before the check, so a rejected code still leaves the type null.
     */
    public void setItemTypeVal(int type) {
        this._type = ItemType.fromVal(type);
        if (this._type == null) {
            throw new IllegalArgumentException();
        }
    }

    public ItemType getType() {
        return _type;
    }

    /**
     * An item without an id gets a random UUID on first read, and later reads return that same
     * value.
     */
    public UUID getEntityId() {
        if (super.getEntityId() == null) {
            super.setEntityId(UUID.randomUUID());
        }
        return super.getEntityId();
    }

    public void setType(ItemType itemType) {
        _type = itemType;
    }
}
