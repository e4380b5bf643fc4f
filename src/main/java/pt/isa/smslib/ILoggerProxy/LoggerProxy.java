package pt.isa.smslib.ILoggerProxy;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerMessage;
import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerProxy;
import pt.isa.smslib.ILoggerProxy.messages.Channel;
import pt.isa.smslib.ILoggerProxy.messages.Sensor;
import pt.isa.smslib.ILoggerProxy.messages.SetUpMessage;
import pt.isa.smslib.ILoggerProxy.messages.StatusMessage;
import pt.isa.smslib.commons.AProxy;
import pt.isa.smslib.commons.enums.MessageType;
import pt.isa.smslib.commons.enums.TypeProtocol;
import pt.isa.smslib.commons.interfaces.IBroadcast;
import pt.isa.smslib.commons.interfaces.ICodec;
import pt.isa.smslib.commons.interfaces.IMessageListener;
import pt.isa.smslib.commons.interfaces.ISmsListener;
import pt.isa.smslib.commons.smsengine.Sms;

/**
 * este serviço serve para enviar e para receber mensagens SMS de status / setup do logger
 */


public class LoggerProxy<T extends IBroadcast> extends AProxy<ILoggerMessage, T> implements ISmsListener, ILoggerProxy<T>{

    private boolean isRunning;

    private final long interval = 1000;
    private final long timeout;
    // timer do sistema
    private LoggerCountDownTimer countDownTimer;
    // tipo de mensagens: status message / setup message
    private MessageType messageType;
    // numero de mensagens de status
    private int statusMessageReceivedNumber;
    // numero de mensagens da repsol
    private int receiveMessageRepsol = 0;
    // lista de canais para pesquisar o status da unidade
    private Integer [] radioChannels;
    // verifica que tem a informacao da unidade (Bateria / AC / Sinal Rede)
    private boolean receivedUnitInformation;
    // verifica que tem a informação do canais (todos os canais) - ISA
    private boolean receivedChannelsInformation;

    /**
     * Construtor da class
     * @param codec -> codificador / descondificador do SMS
     * @param broadcast -> serviço de envio / recessão de SMS
     * @param timeout -> timeout em milissegundos
     * @param listener -> resultado do SMS
     */
    public LoggerProxy(ICodec<ILoggerMessage> codec, T broadcast, long timeout, IMessageListener listener) {
        super(codec, broadcast, listener);
        receiveMessageRepsol = 0;
        statusMessageReceivedNumber = 0;
        receivedUnitInformation = false;
        receivedChannelsInformation = false;
        this.timeout = timeout;
    }


    /**
     * metodo para enviar a mensagem de status
     * @param context -> contexto da class q ira utilizar o metodo
     * @param phoneNumber -> numero de destino
     */
    @Override
    public void SendStatusMessage(Context context, String phoneNumber, TypeProtocol typeProtocol) {

        messageType = MessageType.STATUS;

        Broadcast.Initialize(context, this);

        String msg = Codec.Encode(MessageType.STATUS).encodeMessage(null, typeProtocol, false);

        // The timer is started before sending, so the timeout also covers the send itself.
        startCountDownTimer();
        isRunning = true;
        Broadcast.Send(phoneNumber, msg);
    }

    /**
     * metodo para enviar a mensagem de status
     * @param context -> contexto da class q ira utilizar o metodo
     * @param phoneNumber -> numero de destino
     */
    @Override
    public void SendStatusMessage(Context context, String phoneNumber) {

        messageType = MessageType.STATUS;

        Broadcast.Initialize(context, this);

        String msg = Codec.Encode(MessageType.STATUS).encodeMessage(null, null, false);
        startCountDownTimer();
        isRunning = true;
        Broadcast.Send(phoneNumber, msg);
    }


    /**
     * metodo para enviar uma mensagem de setup
     * @param context -> contexto da class q ira utilizar o metodo
     * @param phoneNumber -> numero de destino
     * @param controlCode -> codigo passe (o proprio ABCD) para enviar pedido
     */
    @Override
    public void SendSetupMessage(Context context, String phoneNumber, String controlCode, Integer [] radioChannels, boolean isToValidateSid ) {
        // A setup request resets the multi-part counters and flags, but the status requests do
        // not, so they depend on the reset that StopBroadcast performs.
        receiveMessageRepsol = 0;
        statusMessageReceivedNumber = 0;
        receivedUnitInformation = false;
        receivedChannelsInformation = false;
        messageType = MessageType.SETUP;
        this.radioChannels = radioChannels;

        Broadcast.Initialize(context, this);

        String msg = Codec.Encode(MessageType.SETUP).encodeMessage(controlCode, null, isToValidateSid);

        startCountDownTimer();
        isRunning = true;
        Broadcast.Send(phoneNumber, msg);
    }


    /**
     * listener para detectar o resultado (sucesso / insucesso) do SMS q esta a ser enviado
     * @param result -> resultado do envio do SMS:
     *                  -1 -> enviado com sucesso
     */
    @Override
    public void onSmsResultSendBroadcastReceiver(int result) {
        // Any result other than -1 ends the exchange before the listener is told, so the timer and
        // receiver are already stopped when the callback runs.
        if(result != Activity.RESULT_OK){
            StopBroadcast();
        }
        messageListener.onSmsResultSendBroadcastReceiver(result);
    }

    /**
     * listener para detectar a entrega do SMS no destinatario
     * @param result -> resultado da entrega do SMS
     */
    @Override
    public void onSmsResultDeliveryBroadcastReceiver(int result) {
        if(result != Activity.RESULT_OK){
            StopBroadcast();
        }
        messageListener.onSmsResultDeliveryBroadcastReceiver(result);
    }

    /**
     * listener para detectar o resultado (sucesso / insucesso) do SMS q esta a ser enviado
     * O callback é disparado após a tentativa de enviar o SMS!
     * @param result -> resultado do envio do SMS:
     *                  -1 -> enviado com sucesso
     */
    @Override
    public void onSmsSent(int result) {
        if(result != Activity.RESULT_OK){
            StopBroadcast();
        }
        messageListener.onSmsResultSendBroadcastReceiver(result);
    }

    /**
     * O callback será disparado após a recepção do SMS de resposta
     * @param sms -> sms recebido como resposta
     */
    @Override
    public void onSmsReceived(Sms sms) {

        if (sms != null && sms.getMsg() != null) {

            int statusCode = VerifySmsStatusCode(sms.getMsg());


            if(statusCode != -1){
                messageListener.getIMessage(statusCode, null, false);
                StopBroadcast();
                return;
            }

            // The proxy keeps only one pending request type, so a reply is decoded according to
            // whichever Send method was called last.
            if (messageType.toString().equals(MessageType.STATUS.toString())) {

                HandleStatusMessage(sms, statusCode);

            } else if (messageType.toString().equals(MessageType.SETUP.toString())) {
                HandleSetupMessage(sms, statusCode);
            }
        }else{
            // A null SMS or null body ends the exchange with status 0 and no message.
            StopBroadcast();
            messageListener.getIMessage(0, null, false);
        }
    }

    private void HandleStatusMessage(Sms sms, int statusCode) {
        ILoggerMessage sms_mensagem = Codec.Decode(MessageType.STATUS, sms.getMsg());
        StatusMessage message = (StatusMessage) sms_mensagem;
        if(message != null && message.getTypeProtocol() != null) {
            if (message.getTypeProtocol().toString().equals(TypeProtocol.ISA.toString()) &&  message.getLoggerProtocolIsa() != null) {
                if(message.getLoggerProtocolIsa().getBattery() != null
                        && message.getLoggerProtocolIsa().getNetworkSignal() != null){
                    messageListener.getIMessage(statusCode, sms_mensagem, true);
                    StopBroadcast();
                }else{
                    messageListener.getIMessage(statusCode, sms_mensagem, false);
                }
            } else if (message.getTypeProtocol().toString().equals(TypeProtocol.Repsol.toString()) &&  message.getLoggerProtocolRepsol() != null) {
                if(message.getLoggerProtocolRepsol().getBattery() != null
                        && message.getLoggerProtocolRepsol().getNetworkSignal() != null){
                    messageListener.getIMessage(statusCode, sms_mensagem, true);
                    StopBroadcast();
                }else{
                    messageListener.getIMessage(statusCode, sms_mensagem, false);
                }
            }
        }
    }

    private void HandleSetupMessage(Sms sms, int statusCode) {

        ILoggerMessage sms_mensagem = Codec.Decode(MessageType.SETUP, sms.getMsg());

        SetUpMessage setUpMessage = (SetUpMessage) sms_mensagem;

        if(setUpMessage != null && setUpMessage.getTypeProtocol() != null) {

            if (setUpMessage.getTypeProtocol().toString().equals(TypeProtocol.ISA.toString()) && setUpMessage.getLoggerProtocolIsa() != null) {

                HandlerProtocolISA(sms_mensagem, statusCode);

            } else if (setUpMessage.getTypeProtocol().toString().equals(TypeProtocol.Repsol.toString()) && setUpMessage.getLoggerProtocolRepsol() != null) {

                HandlerProtocolRepsol(sms_mensagem, statusCode);

            }
        }

    }

    /**
     * With no radio channels requested, a single reply is enough. It counts as final once battery
     * and network signal are present. With channels requested, replies are handled as two stages
     * counted by statusMessageReceivedNumber.
     */
    private void HandlerProtocolISA(ILoggerMessage sms_mensagem, int statusCode) {
        SetUpMessage setUpMessage = (SetUpMessage) sms_mensagem;
        if(radioChannels == null ||  radioChannels.length <= 0){
            boolean isAllChannelComplet = false;
            if(setUpMessage.getLoggerProtocolIsa().getChannelList() != null){
                isAllChannelComplet = true;
                for(Channel channel: setUpMessage.getLoggerProtocolIsa().getChannelList() ){
                    if(!channel.isComplete()){
                        isAllChannelComplet = false;
                        break;
                    }
                }
            }

            // Because the outer branch runs only when radioChannels is null or empty, this
            // condition is always true here, so isAllChannelComplet never changes the result.
            if(isAllChannelComplet
                    || radioChannels == null
                    || radioChannels.length == 0){
                if(setUpMessage.getLoggerProtocolIsa().getBattery() != null
                        && setUpMessage.getLoggerProtocolIsa().getNetworkSignal() != null){
                    messageListener.getIMessage(statusCode, sms_mensagem, true);
                    StopBroadcast();

                }else{
                    messageListener.getIMessage(statusCode, sms_mensagem, false);
                }
            }else{
                messageListener.getIMessage(statusCode, sms_mensagem, false);
            }
        }else{
            // Once the count is 1, every later reply goes to the second-stage check until
            // StopBroadcast resets the count to 0.
            if(statusMessageReceivedNumber == 0){
                HandleFirstStatusMessage(sms_mensagem, statusCode);
            } else if(statusMessageReceivedNumber == 1){
                HandleSecondStatusMessage(sms_mensagem, statusCode);
            }
        }
    }

    /**
     * Stage one moves to stage two only after the unit data and every requested channel number
     * have both been seen. The two flags persist across replies, so they can be satisfied by
     * different SMS. This stage always reports the message as not final.
     */
    private void HandleFirstStatusMessage(ILoggerMessage sms_mensagem, int statusCode) {
        SetUpMessage setUpMessage = (SetUpMessage) sms_mensagem;

        // verificar a informacao da unidade
        if(!receivedUnitInformation){
            if(setUpMessage.getLoggerProtocolIsa().getBattery() != null
                    && setUpMessage.getLoggerProtocolIsa().getNetworkSignal() != null
                    && setUpMessage.getLoggerProtocolIsa().getNetworkSignal() != null){
                receivedUnitInformation = true;
            }
        }
        // verificar a informacao de todos os canais

        if(!receivedChannelsInformation) {

            // The flag is assumed true and cleared as soon as any requested channel is missing
            // from the list, or when the list is null or empty.
            receivedChannelsInformation = true;

            if (setUpMessage.getLoggerProtocolIsa().getChannelList() != null && !setUpMessage.getLoggerProtocolIsa().getChannelList().isEmpty()) {

                // verificar que recebi a informacao de todos os canais
                for (int i = 0; i < radioChannels.length; i++) {

                    boolean hasChannel = false;
                    for (Channel channel : setUpMessage.getLoggerProtocolIsa().getChannelList()) {


                        // parseInt throws on a non-numeric channel number, and nothing here
                        // catches it.
                        if(channel.getChannelNumber() != null
                                && Integer.parseInt(channel.getChannelNumber()) == radioChannels[i]){
                            hasChannel = true;
                            break;
                        }
                    }
                    if(!hasChannel){
                        receivedChannelsInformation = false;
                        break;
                    }
                }
            } else {
                receivedChannelsInformation = false;
            }
        }


        if(receivedUnitInformation && receivedChannelsInformation){
            statusMessageReceivedNumber = 1;
        }

        messageListener.getIMessage(statusCode, sms_mensagem, false);
    }

    /**
     * Returns false only when the first requested channel is absent from the list, or when its
     * value is null or starts with "INV" in any case. For a null or empty list, or no requested
     * channels, it returns true.
     */
    private boolean willHaveSecondPartStatusMessage(SetUpMessage setUpMessage) {
        if(setUpMessage.getLoggerProtocolIsa().getChannelList() != null && !setUpMessage.getLoggerProtocolIsa().getChannelList().isEmpty()) {

            // verificar apenas a informacao do primeiro canal
            if (radioChannels.length > 0) {
                boolean invChannel = true;
                for (Channel channel : setUpMessage.getLoggerProtocolIsa().getChannelList()) {
                    if(channel.getChannelNumber() != null
                            && Integer.parseInt(channel.getChannelNumber()) == radioChannels[0]){
                        if(channel.getChannelValue() != null && !channel.getChannelValue().toUpperCase().startsWith("INV")){
                            invChannel = false;
                            break;
                        }
                    }

                }
                if(!invChannel){
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    private void HandleSecondStatusMessage(ILoggerMessage sms_mensagem, int statusCode) {

        boolean isFinish = true;
        SetUpMessage setUpMessage = (SetUpMessage) sms_mensagem;
        if(setUpMessage.getLoggerProtocolIsa().getChannelList() != null && !setUpMessage.getLoggerProtocolIsa().getChannelList().isEmpty()) {

            // When no second part is expected, the check is skipped and isFinish stays true, so
            // the exchange ends now.
            if(willHaveSecondPartStatusMessage(setUpMessage)) {
                // verificar a informacao de todos os canais
                for (int i = 0; i < radioChannels.length; i++) {

                    boolean hasInformationNeeded = false;
                    for (Channel channel : setUpMessage.getLoggerProtocolIsa().getChannelList()) {

                        // A requested channel is settled when its value starts with "INV", or when
                        // both the radio ID and the radio quality are non-empty.
                        if (channel.getChannelNumber() != null
                                && Integer.parseInt(channel.getChannelNumber()) == radioChannels[i]
                                && ((channel.getChannelValue() != null && channel.getChannelValue().toUpperCase().startsWith("INV")) || (channel.getChannnelRadioID() != null && !channel.getChannnelRadioID().isEmpty() &&
                                channel.getChannnelQualityRadio() != null && !channel.getChannnelQualityRadio().isEmpty()) )) {
                            hasInformationNeeded = true;
                            break;
                        }
                    }
                    if (!hasInformationNeeded) {
                        isFinish = false;
                        break;
                    }
                }
            }
        }else{
            isFinish = false;
        }

        if(isFinish) {
            messageListener.getIMessage(statusCode, sms_mensagem,   true);
            StopBroadcast();
        }else{
            messageListener.getIMessage(statusCode, sms_mensagem,   false);
        }
    }


    /**
     * A Repsol exchange finishes when every sensor is complete or on the second reply, whichever
     * comes first, provided battery and network signal are present. A null sensor list counts as
     * incomplete.
     */
    private void HandlerProtocolRepsol(ILoggerMessage sms_mensagem, int statusCode) {

        receiveMessageRepsol ++;

        SetUpMessage setUpMessage = (SetUpMessage) sms_mensagem;
        boolean isAllSensorComplet = false;
        if(setUpMessage.getLoggerProtocolRepsol().getSensorList() != null){
            isAllSensorComplet = true;
            for(Sensor sensor: setUpMessage.getLoggerProtocolRepsol().getSensorList() ){
                if(!sensor.isComplete()){
                    isAllSensorComplet = false;
                    break;
                }
            }
        }

        // The count is reset only by StopBroadcast, so with == rather than >= a third reply will
        // not trigger completion.
        if(isAllSensorComplet || receiveMessageRepsol == 2){

            if(setUpMessage.getLoggerProtocolRepsol().getBattery() != null
                    && setUpMessage.getLoggerProtocolRepsol().getNetworkSignal() != null){
                messageListener.getIMessage(statusCode, sms_mensagem, true);
                StopBroadcast();
            }else{
                messageListener.getIMessage(statusCode, sms_mensagem, false);
            }
        }else{
            messageListener.getIMessage(statusCode, sms_mensagem,   false);
        }
    }

    /**
     * metodo para parar o broadcast receiver
     */
    @Override
    public void StopBroadcast() {
        // Every stop path resets the multi-part state, so the next request starts from stage one.
        // radioChannels becomes empty rather than null, so later channel loops see zero length.
        statusMessageReceivedNumber = 0;
        receiveMessageRepsol = 0;
        receivedUnitInformation = false;
        receivedChannelsInformation = false;
        radioChannels = new Integer[0];
        isRunning = false;
        stopCountDownTimer();
        Broadcast.StopBroadcast();
    }


    /**
     * metodo para inicializar /restartar o timer
     */
    private void startCountDownTimer() {
        // Starting a request cancels the timeout of this proxy's pending request.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // timeout is the constructor's, in milliseconds. The timer only fires
        // onFinish, because onTick ignores the 1000 ms interval.
        countDownTimer = new LoggerCountDownTimer<T>(timeout, interval, messageListener, this);
        countDownTimer.start();
    }

    /**
     * parar o timer
     */
    private void stopCountDownTimer() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public static class LoggerCountDownTimer <T extends IBroadcast> extends CountDownTimer {

        IMessageListener listener;
        ILoggerProxy<T> mProxy;

        public LoggerCountDownTimer(long millisInFuture, long countDownInterval, IMessageListener messageListener, ILoggerProxy<T> proxy) {
            super(millisInFuture, countDownInterval);
            this.listener = messageListener;
            mProxy = proxy;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // A timeout ends the exchange through the proxy, which resets its counters and
            // isRunning and stops the broadcast.
            if (listener != null) {
                listener.onSmsResultTimeout();
            }

            if (mProxy != null) {
                mProxy.StopBroadcast();
            }
        }
    }

    /**
     * metodo para verificar se o broadcast receiver esta ativo (true) ou não (false)
     * @return -> resultado
     */
    @Override
    public boolean IsRunning() {
        return isRunning;
    }

    /**
     * metodo para obter o codigo ABCD
     * @return -> codigo
     */
    @Override
    public String GetControlCode() {
        return "ABCD";
    }

    /**
     * A Repsol-style prefix is tried before the ISA one, and the first result other than -1 wins.
     * Any code other than -1, including 0 from a parse failure, makes onSmsReceived report that
     * code and stop the broadcast without decoding the reply.
     */
    private int VerifySmsStatusCode(String msg) {
        int statusCode = -1;
        if(getStatusCodeProtocolRepsol(msg) != -1){
            statusCode = getStatusCodeProtocolRepsol(msg);
        }else if(getStatusCodeProtocolISA(msg) != -1){
            statusCode = getStatusCodeProtocolISA(msg);
        }

        return statusCode;
    }


    /**
     * Same rules as the Repsol variant, except that the number starts after 5 characters and the
     * prefix check is case-sensitive. For example, a 5-character message with the prefix leaves an
     * empty tail, so parseInt throws and the result is 0.
     */
    private int getStatusCodeProtocolISA(String msg) {
        int statusCode = -1;


        if(msg.length() >= 5){
            if(!msg.startsWith("????")){
                return statusCode;
            }
            try {

                String message = msg.replace("\n", "");

                // The substring starts after the first 5 characters of the text with newlines
                // removed.
                statusCode = Integer.parseInt(message.substring(5, message.length()));

                if (statusCode < 1 || statusCode > 8) {
                    statusCode = -1;
                }
            }catch(Exception exception){
                exception.printStackTrace();
                statusCode = 0;
            }
        }
        return statusCode;
    }


    /**
     * Returns -1 when the text is shorter than 6 characters or lacks the prefix, 1 to 8 for a
     * valid trailing number, -1 for a number outside 1..8, and 0 when the tail after the first 6
     * characters is not a number. Newlines are removed before parsing.
     */
    private int getStatusCodeProtocolRepsol(String msg) {

        int statusCode = -1;

        if(msg.length() >= 6){
            if(!msg.toUpperCase().startsWith("????")){
                return statusCode;
            }
            try {

                String message = msg.replace("\n", "");

                statusCode = Integer.parseInt(message.substring(6, message.length()));

                if (statusCode < 1 || statusCode > 8) {
                    statusCode = -1;
                }
            }catch(Exception exception){
                exception.printStackTrace();
                statusCode = 0;
            }
        }
        return statusCode;
    }
}
