// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core.model

open class DeviceInfoBase
