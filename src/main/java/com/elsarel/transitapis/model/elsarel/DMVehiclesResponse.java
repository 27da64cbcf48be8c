package com.elsarel.transitapis.model.elsarel;

import java.util.List;

/**
 * Body of the realtime bus vehicles call: {"entity":[...]}. Read by DMVehiclesCallback.
 */
public final class DMVehiclesResponse {

    private List<DMVehicleEntity> entity;

    public List<DMVehicleEntity> getEntity() {
        return entity;
    }

    public void setEntity(List<DMVehicleEntity> entity) {
        this.entity = entity;
    }
}
