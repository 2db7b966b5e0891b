package app.bluetooth.protocol;

/**
 * A device seen by a scan, handed to BtListener.onDiscovery; the relay passes it on as is.
 */
public class ScanResult {
}
