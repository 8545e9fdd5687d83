package app.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Sends a string of '0'/'1' characters as torch pulses on the first camera: a start marker, one
 * on/off pair per character, then an end marker. The step tables below hold 48 slots, so the
 * payload may have at most 46 characters.
 */
class Camera2Thread @SuppressLint("NewApi") constructor(payloadThread: String, intervalEnd: Int, intervalStart: Int, durationFactor: Double, context: Context) : Thread() {
    //bits do payload
    private var payload: String = ""
    //tamanho do payload
    private var bitCount: Byte
    private val torchModeValue = "Camera.Parameters.FLASH_MODE_TORCH"
    private val offModeValue = "Camera.Parameters.FLASH_MODE_OFF"
    //intervalos de delay entre as trocas de estado
    private var intervalStart: Int
    private var intervalEnd: Int

    private var durationFactor: Double

    //offsets de início e fim
    private var startOnOffset: Long = 54
    private var startOffOffset: Long = 46
    private val endOnOffset: Long = 54
    private val endOffOffset: Long = 46

    private var lastToggleMillis: Long = 0 //variável auxiliar
    //durações curtas
    private var shortOnDuration: Long = 77
    /**
     * Each on/off pair sums to 100 ms before scaling: short 77 + 23, long 27 + 73, and the markers
     * 54 + 46.
     */
    private var shortOffDuration: Long = 23
    //durações longas
    private var longOnDuration: Long = 27
    private var longOffDuration: Long = 73

    //startup e end patterns, bit flags, mode values, on/off durations
    private var bitFlags = arrayOf(false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false)

    private var modeValues = arrayOf(offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
            offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
            offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
            offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
            offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
            offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue)

    /**
     * Slot 0 is the start marker, slots 1..bitCount are the payload characters, and slot
     * bitCount+1 is the end marker.
     */
    private var onDurations = arrayOf(shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
            shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
            shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
            shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
            shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
            shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration)

    private var offDurations = arrayOf(shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
            shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
            shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
            shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
            shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
            shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration)
    private var broadcastIntent: Intent
    //para enviar o broadcast dizendo que a lanterna terminou de enviar
    private var broadcastManager: LocalBroadcastManager
    private var cameraManager: CameraManager

    private var cameraId = ""

    init {
        // Receivers must register for this exact action string to learn that sending has finished.
        broadcastIntent = Intent("xcontrol.camera.broadcastThreadAction")
        broadcastManager = LocalBroadcastManager.getInstance(context)
        //obtenção de itens de sistema
        cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        //variável auxiliar para calcular possíveis offsets

        this.intervalEnd = intervalEnd
        this.intervalStart = intervalStart
        this.durationFactor = durationFactor


        //offset de parâmetros
        val auxOffset = this.intervalStart - this.intervalEnd

        //ajustando os offsets dos padrões de início e fim , de acordo com as condições da câmera
        shortOnDuration += auxOffset
        // Subtracting the offset that was added to the on time keeps every pair at 100 ms.
        // Example: intervalStart 5 and intervalEnd 2 give offset 3, so short becomes 80/20 and
        // long becomes 30/70.
        shortOffDuration -= auxOffset
        longOnDuration += auxOffset
        longOffDuration -= auxOffset

        //retorno ao padrão pré ajustes, mas já com breve delay em todos da sequência. Desta fora, ainda temos as durações originais (padrão)
        // mas com os ajsutes de condições de câmera
        onDurations = arrayOf(shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration)

        // The property initializers copied the unshifted 77/23 values, so both tables are rebuilt
        // here after the shift. Moving this above the shift would drop the adjustment.
        offDurations = arrayOf(shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration)

        // Always the first ID in cameraIdList; an empty list throws here. The torch is forced off
        // while the thread is still being built.
        cameraId = cameraManager.cameraIdList[0]
        cameraManager.setTorchMode(cameraId, false)

        //inicia o tamanho do payload
        bitCount = payloadThread.length.toByte()

        //inicia o payload
        payload = payloadThread

        //ajusta de acordo com os offsets
        onDurations[0] = startOnOffset + this.intervalStart - this.intervalEnd
        // The markers get the same shift as the bits: with offset 3 the start marker is 57 on and
        // 43 off.
        offDurations[0] = startOffOffset + this.intervalEnd - this.intervalStart
        onDurations[bitCount+1] = endOnOffset + this.intervalStart - this.intervalEnd
        // The end marker sits right after the last bit; for an empty payload that is slot 1.
        offDurations[bitCount+1] = endOffOffset + this.intervalEnd - this.intervalStart


        var i = bitCount.toInt()
        while (i > 0) {
            // Character i-1 of the payload drives slot i, because slot 0 is the start marker. Any
            // character other than '1' keeps the short '0' timing.
            if (payload[i - 1].toString() == "1") {
                //seta flag comoouve mudança de estado
                //seta padrão para 1 no modo ligado
                bitFlags[i] = true
                modeValues[i] = torchModeValue
                // A '1' gets the shorter on time and the longer off time, 27/73 ms, against 77/23
                // for a '0'.
                onDurations[i] = longOnDuration
                offDurations[i] = longOffDuration
            }
            i--
        }
    }

    //gerenciar a thread,  ciclos de liga/desliga
    @SuppressLint("NewApi")
    override fun run() {
        //inicia desligado=
        cameraId = cameraManager.cameraIdList[0]
        // The torch is off, then 500 ms pass in the dark before the start marker.
        cameraManager.setTorchMode(cameraId, false)



        //obtem a hora em milisegundos
        val startMillis = System.currentTimeMillis()

        //verifica se o tempo passou dos 0.5s de inicialização


        while (System.currentTimeMillis() - startMillis < 500);

        //varre cada bit, com o tamanho definidO
        for (i in 0..bitCount+1 ) {

            // The timestamp is taken before setTorchMode, so the call's own latency counts inside
            // the on interval. The waits spin on the clock instead of sleeping, so this thread
            // stays busy for the whole send. The range 0..bitCount+1 is inclusive, giving bitCount
            // + 2 pulses.
            lastToggleMillis = System.currentTimeMillis()

            cameraId = cameraManager.cameraIdList[0]
            cameraManager.setTorchMode(cameraId, true)

            while (System.currentTimeMillis() - lastToggleMillis < (onDurations[i]*durationFactor));

            // durationFactor scales every interval: at 1.5, a 100 ms pair lasts 150 ms.
            lastToggleMillis = System.currentTimeMillis()



            cameraId = cameraManager.cameraIdList[0]
            cameraManager.setTorchMode(cameraId, false)

            while (System.currentTimeMillis() - lastToggleMillis < (offDurations[i]*durationFactor));

        }

        ////////////// ENCERRA O BLINK DA CÂMERA NA MORTE ///////////
        lastToggleMillis = System.currentTimeMillis()

        cameraId = cameraManager.cameraIdList[0]
        // The loop already ended dark; this call and the 500 ms wait form a trailing dark period.
        // Example: "101" at factor 1.0 takes about 500 + 5 × 100 + 500 = 1500 ms.
        cameraManager.setTorchMode(cameraId, false)

        //espera 0.5s com a lanterna desligada
        while (System.currentTimeMillis() - lastToggleMillis < 500);
        Log.d("xcontrol_handle_camera", "Complete send with camera 2")
        // Sent only after the trailing wait, so receivers learn of completion once the torch has
        // been dark for 500 ms.
        broadcastManager.sendBroadcast(broadcastIntent)
        Log.d("xcontrol_handle_camera", "broadcast of camera 2 done send")

    }
}
