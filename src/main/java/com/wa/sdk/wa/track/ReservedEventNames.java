package com.wa.sdk.wa.track;

// scanned by reflection for reserved event name constants; currently declares none
abstract class ReservedEventNames {
}
