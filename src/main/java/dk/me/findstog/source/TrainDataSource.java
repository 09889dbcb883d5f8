package dk.me.findstog.source;

import dk.me.findstog.rss.TogMessage;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.train.TrainInfo;
import dk.me.findstog.util.TrainDataException;

import java.util.List;

/**
 * Denne interface beskriver en datasource for tog data til appen. Appen har
 * implementeret en NetworkTrainDataSource, men en anden kan let tilfoejes
 * 
 */
public interface TrainDataSource {
	/**
	 * Henter de tog som koerer lige nu
	 * 
	 * @return en Liste med TrainInfo
	 * @throws TrainDataException hvis det ikke lykkedes at hente hvor togene er
	 */
	public List<TrainInfo> fetchTrains() throws TrainDataException;

	/**
	 * Henter stationerne paa de enkelte linjer
	 * 
	 * @return en liste med TrainLines, som er linierne paa ruten
	 * @throws TrainDataException hvis noget er galt
	 */
	public List<TrainLine> fetchStations() throws TrainDataException;

	/**
	 * Henter RSS meddelelser
	 * 
	 * @return en liste af messages
	 * @throws TrainDataException hvis det ikke lykkedes at hente rss data
	 */
	public List<TogMessage> fetchMessages() throws TrainDataException;
}
