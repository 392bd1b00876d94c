/*
 * Named menu holding an ordered list of recipe references, each pairing a service course with a
 * recipe UUID. The list starts empty and getContent returns it directly, so callers edit it in
 * place.
 */
package com.teltevio.commons.items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MealMenu extends ClientSyncedEntity {
    public static class MealMenuRecipe {
        private MealService service;
        private UUID rcpId;

        public MealMenuRecipe() {

        }

        public MealMenuRecipe(MealService service, UUID rcpId) {
            this.service = service;
            this.rcpId = rcpId;
        }

        public MealService getService() {
            return service;
        }

        public void setService(MealService service) {
            this.service = service;
        }

        public UUID getRcpId() {
            return rcpId;
        }

        public void setRcpId(UUID rcpId) {
            this.rcpId = rcpId;
        }
    }

    private String _name;
    private List<MealMenuRecipe> _content;

    public MealMenu() {
        _content = new ArrayList<>();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public List<MealMenuRecipe> getContent() {
        return _content;
    }

    /**
     * Stores the given reference without copying, so later changes to that list show here; null is
     * accepted as is.
     */
    public void setContent(List<MealMenuRecipe> content) {
        this._content = content;
    }
}
