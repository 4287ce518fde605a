// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package com.elephantmobi.gameshell.exception

class InvalidConfigException(message: String) : Exception(message)
