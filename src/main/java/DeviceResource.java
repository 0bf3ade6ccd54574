/** Something a device holds for the program. */
interface DeviceResource {
}
