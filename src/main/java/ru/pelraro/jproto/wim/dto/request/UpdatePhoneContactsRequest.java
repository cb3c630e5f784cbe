/*
 * Builds a form-encoded request that sends a list of phone contacts to the
 * buddylist/updatePhoneContacts endpoint. The constructor stores the contacts and an override
 * flag. getUrl joins the network's web API base URL with that path. createRequest writes the flag,
 * the f=json parameter, the network's aimsid and one contact parameter per descriptor into a
 * FormBody.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import okhttp3.RequestBody;

import ru.pelraro.jproto.http.FormBody;
import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.Phone;

public class UpdatePhoneContactsRequest extends ApiBasedRequest<WimResponse> {
    private int override;
    private List<? extends PhoneContactDescriptor> contacts;

    public UpdatePhoneContactsRequest(List<? extends PhoneContactDescriptor> contacts, boolean override) {
        super("buddylist/updatePhoneContacts");
        this.contacts = contacts;
        // The flag goes on the wire as the integer 1 or 0, not as true or false.
        this.override = override ? 1 : 0;
    }

    @Override
    public final String getUrl(WimNetwork network) {
        return network.getWebApiBaseUrl() + "buddylist/updatePhoneContacts";
    }

    @Override
    public final RequestBody createRequest(WimNetwork network) {
        StringBuilder builder = new StringBuilder();

        builder.append("allContacts=").append(override);
        builder.append("&f=json");
        builder.append("&aimsid=").append(UrlEncoder.encode(network.aimsid));

        // Counter for placeholder names. It only advances when a name is empty, so unnamed
        // contacts become Contact 1, Contact 2 and so on in list order, whatever named contacts
        // sit between them.
        int i = 1;
        for (PhoneContactDescriptor descriptor : contacts) {
            String name = descriptor.name;
            if (UrlEncoder.isEmpty(name))
                name = "Contact " + i++;

            // Each contact becomes name,phone=N,type=T,... with every part encoded on its own. The
            // whole string is then encoded again as the contact value, so one contact with two
            // phones yields a single contact parameter holding both pairs.
            String contactParams = UrlEncoder.encode(name);
            for (Phone phone : descriptor.phones) {
                contactParams += ",phone=" + UrlEncoder.encode(phone.number) + ",type=" + UrlEncoder.encode(phone.type.toString());
            }
            builder.append("&contact=").append(UrlEncoder.encode(contactParams));
        }

        return new FormBody(builder.toString());
    }
}
