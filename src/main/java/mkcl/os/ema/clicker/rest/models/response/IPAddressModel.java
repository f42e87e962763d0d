package mkcl.os.ema.clicker.rest.models.response;

/**
 * A server address found by the subnet scan.
 */
public class IPAddressModel {

    private String IPAddress;

    public IPAddressModel(String IPAddress) {
        this.IPAddress = IPAddress;
    }

    public String getIPAddress() {
        return IPAddress;
    }
}
