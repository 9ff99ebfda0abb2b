(ns sollato.core)

(defn -main [& args]
  (apply println args))
