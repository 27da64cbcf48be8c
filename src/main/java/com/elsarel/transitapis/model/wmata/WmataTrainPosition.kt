package com.elsarel.transitapis.model.wmata

/**
 * All fields are mutable vars. The String fields are nullable, while the numeric fields are
 * non-null and must always be supplied.
 */
data class WmataTrainPosition(

    // Batch identifier for this train position.
    var BatchId: Long,

    // Identifier for the train.
    var TrainId: String?,
    var TrainNumber: String?,

    // Number of cars in this train.
    var CarCount: Int,

    // Direction of the train.
    var DirectionNum: Int,

    // Track circuit identifier.
    var CircuitId: Int,

    // Station code for the destination.
    var DestinationStationCode: String?,

    // Code for the line the train is on.
    var LineCode: String?,

    // Number of seconds this train has been at its current location.
    var SecondsAtLocation: Int,

    // Service type of the train.
    var ServiceType: String?,
    var DestinationStationAbbreviation: String?
)
