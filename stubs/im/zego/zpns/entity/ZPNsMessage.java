// Stand-in for the push SDK's ZPNsMessage (the maker's SDK can't be had here).
package im.zego.zpns.entity;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsType;

public class ZPNsMessage {
    private ZPNsConstants.PushSource pushSource;
    private Object pushMessage;
    private String title = "";
    private String content = "";
    private String extras = "";
    private ZPNsType pushType;

    public static Builder builder() {
        return new Builder();
    }

    public ZPNsConstants.PushSource getPushSource() {
        return pushSource;
    }

    public Object getPushMessage() {
        return pushMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtras() {
        return extras;
    }

    public static class Builder {
        private final ZPNsMessage message = new ZPNsMessage();

        public Builder pushSource(ZPNsConstants.PushSource pushSource) {
            message.pushSource = pushSource;
            return this;
        }

        public Builder pushMessage(Object pushMessage) {
            message.pushMessage = pushMessage;
            return this;
        }

        public Builder title(String title) {
            message.title = title;
            return this;
        }

        public Builder content(String content) {
            message.content = content;
            return this;
        }

        public Builder extras(String extras) {
            message.extras = extras;
            return this;
        }

        public Builder pushType(ZPNsType pushType) {
            message.pushType = pushType;
            return this;
        }

        public ZPNsMessage build() {
            return message;
        }
    }
}
