# Agent profile read by the stand-in host agent (com.dorratra.introscope.agent.StandInHost).
# Relative paths below are resolved against the folder of this file.

# turns the ChangeDetector extension on
introscope.changeDetector.enable=true
# the ID the ChangeDetector server knows this agent by (letters, digits, '_', '-', '.')
introscope.changeDetector.agentID=DemoAgent
# no EPA agent runs here
introscope.changeDetector.enableEPA=false
# the data-source profile
introscope.changeDetector.profile=ChangeDetector-config.xml
# where the ChangeDetector keeps its ID, state and caches
introscope.changeDetector.rootDir=change_detector
# seconds between reconnect attempts to the server
introscope.changeDetector.waitTimeBetweenReconnectInSec=5

# the folder the file-system monitor watches (used as ${changeDetector.watchedFolder} in the
# data-source profile); a relative path is resolved against the folder the program is started in
changeDetector.watchedFolder=watched
